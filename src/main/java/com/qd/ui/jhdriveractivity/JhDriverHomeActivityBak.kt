package com.qd.ui.jhdriveractivity

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction

import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import cn.pedant.SweetAlert.SweetAlertDialog

import co.metalab.asyncawait.async

import com.alibaba.fastjson.JSONObject
import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.PictureFileUtils
import com.maning.mndialoglibrary.MProgressBarDialog
import com.qd.api.json.AppInfoJson
import com.qd.api.json.WaybillBean
import com.qd.api.utils.AppUtils
import com.qd.app.updater.AppUpdater
import com.qd.data.DriverWaybillItem
import com.qd.jhtmsdriver.R
import com.qd.jhtmsdriver.SpUtil
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseDriverFragmentActivity
import com.qd.ui.biz.OrderStatus
import com.qd.ui.biz.PlatformInfo
import com.qd.ui.biz.Utils
import com.qd.ui.data.ReportTime
import com.qd.ui.event.PlatformAddOrDeleteEvent
import com.qd.ui.jhactivity.JhLoginActivity
import com.qd.ui.jhdriverfragment.JhDriverCargoSupplyFragment
import com.qd.ui.jhdriverfragment.JhDriverHomePageFragment
import com.qd.ui.jhdriverfragment.JhDriverMyInformationFragment
import com.qd.ui.jhdriverfragment.JhDriverWaybillFragment
import com.qd.ui.jhfragment.JhAccountFragment
import com.qd.viewlibrary.DriverTabBar
import com.qd.viewlibrary.LocalBroadcastManager
import com.qd.viewlibrary.PhotoUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.utils.StatusBarUtils
import com.youth.xframe.widget.XToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

class JhDriverHomeActivityBak  : BaseDriverFragmentActivity(), AMapLocationListener {
    /**
     * Log tag used by most log calls in this class.
     */
    val TAG = "JhDriverHomeActivity"
    /**
     * Created by registerMessageReceiver and unregistered from the local broadcast manager in
     * onDestroy.
     */
    private var mMessageReceiver: MessageReceiver? = null
    /**
     * Key in the "User" preferences that logout sets to false, so the login screen does not reuse
     * a remembered password.
     */
    val REMEMBER_PWD_PREF = "rememberPwd"

    //地图定位声明
    private var locationClient: AMapLocationClient? = null
    /**
     * Filled by initOption and applied by startLocation; onDestroy clears both the client and this
     * option.
     */
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Each tab fragment stays null until its tab is first chosen in onChanger. After that it is
     * only hidden and shown, never re-created, so its state survives tab switches.
     */
    private var homeFragment : JhDriverHomePageFragment? = null
    private var supplyOfGoodsFragment : JhDriverCargoSupplyFragment? = null
    private var orderTaskFragment : JhDriverWaybillFragment? = null
    /**
     * Internal so the avatar flow can refresh the driver's information after a new picture is
     * bound.
     */
    internal var myInformationFragment : JhDriverMyInformationFragment? = null
    private var accountFragment : JhAccountFragment? = null
    /**
     * Built in onCreate as a "LOCATION" broadcast, which alarmReceiver listens for.
     */
    private var alarmIntent: Intent? = null
    /**
     * The PendingIntent that startLocation schedules on the alarm and that onDestroy cancels; both
     * calls must use this same object.
     */
    private var alarmPi: PendingIntent? =null
    private var alarm: AlarmManager?=null
    /**
     * Set when the user confirms the update dialog in setDetail.
     */
    var mAppUpdater: AppUpdater? = null
    // 图片选择
    private var mPictureParameterStyle: PictureParameterStyle? = null
    /**
     * Built together with mPictureParameterStyle in getDefaultStyle, which onCreate calls before
     * any picker can open.
     */
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    /**
     * When true, showPop sets a 1:1 crop ratio and the pickers enable cropping; when false, it
     * sets 16:9 and cropping is off.
     */
    private var isCut = true

    //图片选择公共配置
    private var language = 0
    /**
     * Passed as-is to both picker builders; it is null unless assigned elsewhere.
     */
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    /**
     * showPop overwrites both ratio fields from isCut before each picker launch, so these starting
     * values only matter until then.
     */
    private var aspectRatioX = 1 //裁剪比例
    private var aspectRatioY = 1 //裁剪比例

    // GPS是否开启
    var isOpenGPS: Boolean = false

    /**
     * Holds the URL of the last avatar that bindingIcon bound successfully.
     */
    var path:String =""
    /**
     * With a limit of one, the picker returns at most one image, and onActivityResult keeps the
     * last path it sees.
     */
    private val maxSelectNum = 1
    /**
     * The photo-source bottom sheet; closePopupWindow sets it back to null after dismissing it.
     */
    private var pop: PopupWindow? = null
    var mCheckPutLocationHandler: Handler = Handler()
    var mCheckLocationRunnable: Runnable? = null
    var mProgressBarDialog: MProgressBarDialog? = null
    // 部标平台标志
    var type:Int = 0
    // 部标平台是否初始化
    var isInit:Boolean = false
    /**
     * Replaced by the result of loadAppData when the server returns one; setDetail reads it to
     * build the update dialog.
     */
    var detailInfo: AppInfoJson = AppInfoJson()
    // 是否加载了运单
    var loadOrder:Boolean = false
    // 待定位运单
    var gpsUploadList:ArrayList<WaybillBean> = ArrayList()
    /**
     * Holds one GeoFenceClient per amapFence call.
     */
    var geoFenceClientList:ArrayList<GeoFenceClient> = ArrayList()
    // 唤醒锁
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Used both for the geofence PendingIntent and for mGeoFenceReceiver's filter; the two must
     * match, or fence broadcasts would not reach the receiver.
     */
    val GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast"

    /**
     * Main-thread handler that drives the repeating GPS and JPush check in runnable.
     */
    var handler: Handler = Handler()
    /**
     * Kept so that onDestroy can unregister the logout receiver if it never fired.
     */
    private var logoutReceiver: BroadcastReceiver? = null
    // 开启GPS
    internal var runnable: Runnable = object : Runnable {
        // Runs once from onCreate, then posts itself again every 2000 ms until onDestroy removes
        // it. Each run retries locationStart until the GPS flag is set, and resumes
        // JPush if it has stopped.
        override fun run() {
            if (!isOpenGPS) {
                locationStart()
            }
            if (JPushInterface.isPushStopped(applicationContext)) {
                JPushInterface.resumePush(applicationContext)
            }
            handler.postDelayed(this, 2000L)
        }
    }


    /**
     * Names the activity as a Context inside listeners and lambdas, where plain this would refer
     * to the inner object.
     */
    private val activityContext: JhDriverHomeActivityBak
        get() = this@JhDriverHomeActivityBak

    /**
     * Builds the body for updateRegJGID. The registration ID is stored as an empty string when
     * JPush has none yet, and updateRegJGID sends nothing in that case. LinkedHashMap keeps the
     * keys in insertion order.
     */
    private fun getJgMap(): Map<String, Any> {
        val postMap: MutableMap<String, Any> = LinkedHashMap()
        val regID = JPushInterface.getRegistrationID(applicationContext)
        if (!regID.isNullOrEmpty()) {
            postMap["registerID"] = regID
        } else {
            postMap["registerID"] = ""
        }
        // Session values come from restApi at call time, so the body reflects whoever is logged in
        // when it is built.
        postMap["token"] = restApi.token
        postMap["partyID"] = restApi.userIdServer
        postMap["osType"] = "android"
        return postMap
    }
    /**
     * The order here matters: privacy consent before the AMap client, the client and alarm before
     * startLocation, and the layout before fragments are added to its container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        // 点亮屏幕并解除锁屏
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        // JPush reports 1 when notifications are enabled. Any other result opens the app's
        // notification settings and shows a warning.
        if (JPushInterface.isNotificationEnabled(applicationContext) != 1) {
            JPushInterface.goToAppNotificationSettings(
                applicationContext
            )
            XToast.warning("请打开锁屏通知和通知")
        }
        if (JPushInterface.isPushStopped(applicationContext)) {
            JPushInterface.resumePush(applicationContext)
        }
        // Registration must come before any PlatformAddOrDeleteEvent can reach onEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        // Authorizes up front with the TJ settings, so isInit can already be true when the first
        // waybill event arrives. That first event then re-authorizes with the waybill's own
        // platform.
        initPlatform(PlatformInfo.TJ)
        loadLoadingData()
        setSoundAndVibrate(isOpenSound = true, isOpenVibrate = true)
        updateRegJGID()
        // AMap requires these privacy calls before an AMapLocationClient is constructed, so they
        // come before the next line.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Fixes are delivered to onLocationChanged on this activity.
        locationClient?.setLocationListener(this)
        alarmIntent = Intent()
        alarmIntent?.action = "LOCATION"
        // Request code 0 with no flags; onDestroy cancels the alarm through this same
        // PendingIntent.
        alarmPi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0)
        alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val filter = IntentFilter()
        filter.addAction("LOCATION")
        // Registered before startLocation schedules the alarm that targets it.
        registerReceiver(alarmReceiver, filter)

        // Configures the option, starts AMap and schedules the 2000 ms repeating alarm; it uses
        // locationClient, locationOption and alarm, so it must follow their creation.
        startLocation()
        StatusBarUtils.translucent(this)
        // Must come before the fragment transaction below, which adds into R.id.frame_layout from
        // this layout.
        setContentView(R.layout.activity_jh_driver_home)
        // Builds the picker styles that showPop later passes to PictureSelector.
        getDefaultStyle()
        loadAppData()
        // Unregisters itself on the first LOGOUT broadcast, or at onDestroy, so it acts at most
        // once. It logs out only if the session is no longer logged in.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this)
                if (!restApi.isLogin) {
                    logout()
                }
            }
        }.also { logoutReceiver = it }, IntentFilter("LOGOUT"))
        registerMessageReceiver() // used for receive msg
        mCheckLocationRunnable = Runnable { }
        mCheckPutLocationHandler.postDelayed(mCheckLocationRunnable!!, 100L)

        // Request code 1000 is matched in onRequestPermissionsResult. If the permission is already
        // granted, GPS is checked right away; otherwise runnable keeps retrying locationStart.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1000
            )
        } else {
            if (Utils.isGpsEnabled(activityContext)) {
                locationStart()
            } else {
                XToast.warning("GPS不可用,请检查GPS是否打开")
            }
        }
        // A delay of 0 runs the first check as soon as the main looper is free; runnable then
        // reschedules itself.
        handler.postDelayed(runnable, 0)

        // Shows the home tab first; a new fragment is added and shown, an existing one is only
        // shown.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (homeFragment == null) {
            homeFragment =  JhDriverHomePageFragment()
            fragmentTransaction.add(R.id.frame_layout, homeFragment!!)
            fragmentTransaction.show(homeFragment!!)
        } else {
            fragmentTransaction.show(homeFragment!!)
        }
        fragmentTransaction.commit()
        loadCityData()
        // An "order" extra opens the waybill tab. If the waybill fragment doesn't exist yet, only
        // the tab position is set; otherwise it is shown and told to turn to the order.
        if (intent.getBooleanExtra("order", false)) {
            Log.e(TAG, "JhDriverHomeActivty isOrderMessage true")
            // Clearing the shared flag stops onResume, which runs right after onCreate, from
            // switching tabs a second time.
            OrderStatus.ORDER = false
            if(orderTaskFragment == null)
            {
                setTabPos(2)
            }
            else{
                setPos(2)
                val localFragmentTransaction = supportFragmentManager.beginTransaction()
                localFragmentTransaction.show(orderTaskFragment!!)
                orderTaskFragment?.turnOrder()
                localFragmentTransaction.commit()
            }
        }
    }
    // 下载地址数据
    private fun loadCityData(){
        // Runs the overload that takes the activity; any exception is only logged, so a failed
        // download leaves the screen usable.
        async {
            try {
                loadCityData(this@JhDriverHomeActivityBak)
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }

    var mapOrder: MutableMap<Int, Boolean> = mutableMapOf()
    var listOrder: ArrayList<WaybillBean> = ArrayList()
    /**
     * The waybills currently reported to LocationOpenApi. add appends to it, the stop callbacks
     * remove entries, and both start and sendPlatment pass the whole list.
     */
    var orderListDetail: ArrayList<ShippingNoteInfo> = ArrayList()

    // 添加运单加入data集合
    fun add(it: DriverWaybillItem) {
        var data = ShippingNoteInfo()
        data.shippingNoteNumber = it.shipmentNo
        data.serialNumber = "0000"
        if (it.originDistrictCode?.isNotEmpty() == true) {
            data.startCountrySubdivisionCode = it.originDistrictCode.toString()
        }
        if (it.destDistrictCode?.isNotEmpty() == true) {
            data.endCountrySubdivisionCode = it.destDistrictCode.toString()
        }
        data.driverName = it.driverName
        data.vehicleNumber = it.vehicleNo
        data.startLatitude = it.originlatitude
        data.startLongitude = it.originlongitude
        data.endLongitude = it.destlongitude
        data.endLatitude = it.destlatitude
        data.startLocationText = it.originName
        data.endLocationText = it.destName
        orderListDetail.add(data)
    }

    // 添加运单
    @Subscribe(threadMode = ThreadMode.MAIN) //在UI线程执行
    fun onEvent(event: PlatformAddOrDeleteEvent) {
        Log.d(TAG, "部标平台：第三步" + JSONObject.toJSONString(event))
        if (event.type == 2) {
            val item = event.driverWaybillItem

            Log.d(TAG, "添加部运单：" + item.shipmentNo)
            Log.d(TAG, "添加部运单isInit：" + isInit)
            Log.d(TAG, "添加部运单size：" + orderListDetail.size)
            // When the list is empty, the platform is re-chosen from this first waybill's
            // customer; later waybills join whatever platform is already set.
            if (isInit) {
                if (orderListDetail.isEmpty()) {
                    // 添加标平台标志
                    type = if (item.bsCustomer == "天津卡满行供应链管理有限公司") {
                        PlatformInfo.TJ
                    } else if (item.bsCustomer == "安徽卡满行物流科技有限公司") {
                        PlatformInfo.AH
                    } else {
                        0
                    }
                    initPlatform(type)
                }
                add(item)

                // start receives every waybill in orderListDetail, not just the new one, together
                // with this item's vehicle and driver.
                LocationOpenApi.start(
                    this,  // 上下文
                    item.vehicleNo,  // 车牌号
                    item.driverName, // 司机名称
                    null,  // 司机电话
                    orderListDetail.toTypedArray(),  // 运单号
                    object : OnResultListener {  // 返回监听
                        override fun onSuccess(list: List<ShippingNoteInfo>?) {
                            Log.d(TAG, "开始上传部信息成功")
                            // orderListDetail.last() is read when the callback runs. It is the new
                            // waybill unless the list changed in the meantime.
                            putPlatformInfo(
                                true,
                                false,
                                orderListDetail.last().shippingNoteNumber
                            )
                            // Each returned entry stores its interval and triggers a full send, so
                            // a reply with 3 entries sends 3 times and keeps the third interval. A
                            // null list throws here.
                            for (info in list!!) {
                                SpUtil.setBjcInterval(info.interval)
                                sendPlatment()
                            }
                        }

                        // On failure the waybill stays in orderListDetail, so later calls to
                        // sendPlatment still include it.
                        override fun onFailure(errorCode: String?, errorMsg: String?) {
                            Log.e(TAG, "开始上传部信息出错：$errorCode | $errorMsg")
                            putPlatformInfo(
                                false,
                                false,
                                orderListDetail.last().shippingNoteNumber
                            )
                        }
                    })
            } else {
                // 添加标平台标志
                if (!item.bsCustomer.isNullOrEmpty()) {
                    type = if (item.bsCustomer == "天津卡满行供应链管理有限公司") {
                        PlatformInfo.TJ
                    } else if (item.bsCustomer == "安徽卡满行物流科技有限公司") {
                        PlatformInfo.AH
                    } else {
                        0
                    }
                    add(item)
                    // 智慧平台未初始化，存储data集合后再初始化
                    initPlatform(type)
                }
            }
        }
        else {
            // Stop builds a one-entry array holding only the shipment number, serial and district
            // codes, so other shipments keep reporting.
            val item = event.driverWaybillItem
            var data = ArrayList<ShippingNoteInfo>()
            Log.e(TAG, "结束部运单：" + item.shipmentNo)
            val note: ShippingNoteInfo = ShippingNoteInfo()
            note.shippingNoteNumber = item.shipmentNo
            note.serialNumber = "0000"

            if (!item.originDistrictCode.isNullOrEmpty()) {
                note.startCountrySubdivisionCode = item.originDistrictCode.toString()
            }
            if (!item.destDistrictCode.isNullOrEmpty()) {
                note.endCountrySubdivisionCode = item.destDistrictCode.toString()
            }
            data.add(note)
            LocationOpenApi.stop(this,
                item.vehicleNo,
                item.driverName,
                null,
                data.toTypedArray(),
                object : OnResultListener {
                    override fun onSuccess(list: List<ShippingNoteInfo>?) {
                        Log.e(TAG, "结束上传部信息成功")
                        // Records the stop result, then removes the first entry with this number.
                        // The break ends the index loop right after removeAt, so it never reads
                        // past the shortened list.
                        putPlatformInfo(true, true, item.shipmentNo)
                        // 移除
                        for (i in this@JhDriverHomeActivityBak.orderListDetail.indices) {
                            if (this@JhDriverHomeActivityBak.orderListDetail[i].shippingNoteNumber == item.shipmentNo) {
                                this@JhDriverHomeActivityBak.orderListDetail.removeAt(i)
                                break
                            }
                        }
                    }
                    // Failure also removes the entry, so a failed stop is not sent again from this
                    // list.
                    override fun onFailure(errorCode: String?, errorMsg: String?) {
                        Log.e(TAG, "结束上传部信息出错：$errorCode | $errorMsg")
                        putPlatformInfo(false, true, item.shipmentNo)
                        // 移除
                        for (i in this@JhDriverHomeActivityBak.orderListDetail.indices) {
                            if (this@JhDriverHomeActivityBak.orderListDetail[i].shippingNoteNumber == item.shipmentNo) {
                                this@JhDriverHomeActivityBak.orderListDetail.removeAt(i)
                                break
                            }
                        }
                    }
                })
        }
    }

    /**
     * Sends the whole orderListDetail in one call, using the first entry's vehicle and driver for
     * the batch; it does nothing when the list is empty. mHandler calls it when more than six
     * minutes have passed since ReportTime.REPORTTIME.
     */
    internal fun sendPlatment() {
        val data = orderListDetail
        if (data.isNotEmpty()) {
            Log.i("sendPlatmentdata:", JSONObject.toJSONString(orderListDetail))
            val first = data[0]
            LocationOpenApi.send(
                this,  // 上下文
                first.vehicleNumber,  // 车牌号
                first.driverName,  // 司机名称
                null,  // 司机电话
                data.toTypedArray(),  // 运单号
                SendPlatmentListenerBak(this, first)
            )
        }
    }

    // 启动定位
    private fun locationStart() {
        if (Utils.isGpsEnabled(activityContext)) {
            isOpenGPS = true
        }
    }

    /**
     * Body for getAppInfo, built from the current restApi session.
     */
    private fun getAppInfoMap(): Map<String, Any> {
        val postMap: MutableMap<String, Any> = LinkedHashMap()
        postMap["type"] = restApi.userType
        postMap["appVersion"] = AppUtils.packageName(this)
        postMap["token"] = restApi.token
        postMap["userID"] = restApi.userIdInJhServer
        postMap["partyID"] = restApi.userIdServer
        return postMap
    }
    // 更新注册极光ID
    private fun updateRegJGID(){
        val postMap = getJgMap()
        if(postMap["registerID"].toString().isNotEmpty()){
            async {
                try {
                    await { restApi.updateRegJGID(postMap) }
                } catch (e: Exception) {
                    Log.e(TAG, e.localizedMessage ?: "")
                }
            }
        }
    }
    // 获取检查app版本数据
    private fun loadAppData(){
        val postMap = getAppInfoMap()
        async {
            try {
                val info = await { restApi.getAppInfo(postMap) }
                if (info != null) {
                    detailInfo = info
                    setDetail(detailInfo)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }

    // 存储已忽略的APP版本号
    private fun saveAppversion(appversion: String) {
        val sp = getSharedPreferences(
            "AppInfo",
            Context.MODE_PRIVATE
        )
        val editor = sp.edit()
        editor.putString("appVersion", appversion)
        editor.apply()
    }

    // 读取已忽略的APP版本号
    private val appversion: String
        get() {
            val sp =
                getSharedPreferences("AppInfo", Context.MODE_PRIVATE)
            val str = sp.getString("appVersion", "")
            return if (str == null || str.isEmpty()) {
                ""
            } else sp.getString("appVersion", "")!!
        }
    /**
     * Shows the update dialog unless the server version is empty or equals the ignored one. For
     * example, with "2.1" ignored, a server version of "2.1" returns early while "2.2" shows the
     * dialog. Exceptions are caught and logged.
     */
    internal fun setDetail(detailInfo: AppInfoJson){
        try {
            if (detailInfo.app_version.isNullOrEmpty()){
                return
            }
            val app_version = detailInfo.app_version
            if (app_version == appversion){
                return
            }
            val update_content = detailInfo.update_content
            var showContent ="升级到版本V"+detailInfo.app_version+" \n"
            showContent += update_content
            // The download file name joins the user type and version: user type 2 and version
            // "1.5" give "KMX_2_1.5.apk".
            val downTitle = "KMX_" + restApi.userType +"_"+ detailInfo.app_version+".apk"
            val url = detailInfo.appPath
            val dialog = SweetAlertDialog(this, 11)
            dialog.setTitleText("发现新版本")
                    .setContentText(showContent)
                .setConfirmText("升级")
                .setCancelText("忽略")
                .setCancelClickListener(object :
                    SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation()
                        // 存储不更新标志
                        saveAppversion(app_version)
                    }
                })
                .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                        XToast.info("正在升级，请稍后...")
                        sweetAlertDialog.dismissWithAnimation()
                        // The download starts here, and its progress and result go to
                        // DownloadCallback with this dialog.
                        mAppUpdater = AppUpdater(this@JhDriverHomeActivityBak, url, downTitle)
                        mAppUpdater!!.setUpdateCallback(DownloadCallback(this@JhDriverHomeActivityBak, detailInfo, sweetAlertDialog)).start()
                    }
                }).show()
            // After show, the dialog window is widened to the screen width and given a transparent
            // background.
            val window = dialog.window
            val lp = window!!.attributes
            lp.width = Utils.getScreen(this).width()
            dialog.window!!.attributes = lp
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (Ex: Exception) {
            Log.e(TAG, Ex.localizedMessage)
        }
    }
    // 上传经纬度
    private fun uploadLocation(){
        val longitude = restApi.longitude
        val latitude = restApi.latitude
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE) {
            return
        }
        if (0 >= longitude || 180 < longitude || 0 >= latitude || 90 < latitude) {
            return
        }

        if (longitude != 0.0 && latitude != 0.0) {
            loadData()
        }

    }

    // 上传运单经纬度
    private fun putOrderTruck(shipmentID: Int) {
        val longitude = restApi.longitude
        val latitude = restApi.latitude
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE) {
            return
        }
        // 经度范围是0-180，纬度范围是0-90
        if (0 > longitude || 180 < longitude || 0 > latitude || 90 < latitude) {
            return
        }
        // 离线情况，经纬度都为0.0
        if (!Utils.isZero(longitude) && !Utils.isZero(latitude)) {
            val postMap: MutableMap<String, Any> = LinkedHashMap()
            postMap["longitude"] = longitude;
            postMap["latitude"] = latitude;
            postMap["shipmentID"] = shipmentID;
            postMap["token"] = restApi.token
            postMap["userID"] = restApi.userIdInJhServer
            async {
                try {
                    putOrderTruckTask(this@JhDriverHomeActivityBak, postMap, shipmentID)
                } catch (e: Exception) {
                    Log.e(TAG, "$shipmentID:" + (e.localizedMessage ?: ""))
                }
            }
        }
    }

    /**
     * Shared query body for loadLoadingData and loadData; "comfirShipment" is sent exactly as
     * written.
     */
    private fun getSearchMap(): Map<String, Any>{
        val postMap: MutableMap<String, Any> = LinkedHashMap()
        postMap["type"] = "comfirShipment"
        postMap["userID"] = restApi.userIdInJhServer
        postMap["personType"] = restApi.userType
        postMap["partyID"] = restApi.userIdServer
        postMap["token"] = restApi.token
        return postMap
    }

    // 下载综合数据
    private fun loadLoadingData(){
        val postMap = getSearchMap()
        async {
            try {
                await(LoadingShipmentRequest(this@JhDriverHomeActivityBak, postMap))
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }

    // 上传部标平台信息
    internal fun putPlatformInfo( isSucceed:Boolean,isStop: Boolean, order :String ){
        val postMap: MutableMap<String, Any> = LinkedHashMap()
        postMap["isSucceed"] = if (isSucceed){ "1" } else {"-1"}
        postMap["startOrStop"] = if (isStop) {"stop"} else {"start"}
        postMap["shipmentNo"] = order;
        async {
            try {
                putPlatformInfoTask(this@JhDriverHomeActivityBak, postMap)
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }

    // 初始化部标平台
    private fun initPlatform(type: Int) {
        Log.e("type", type.toString())
        PlatformInfo.setPlatform(
            type,
            this
        )
        Log.i("initPlatform1", PlatformInfo.PLATFORMINFOAPPID)
        Log.i("initPlatform3", PlatformInfo.PLATFORMINFOENTERPRISESENDERCODE)
        Log.i("initPlatform4", PlatformInfo.ENVIRONMENT)
        (LocationOpenApi.auth(
            this,  // 上下文
            PlatformInfo.PLATFORMINFOAPPID,  // appID
            PlatformInfo.PLATFORMINFOAPPSECURITY,  // appSecurity
            PlatformInfo.PLATFORMINFOENTERPRISESENDERCODE,  // enterpriseSenderCode 企业编码
            PlatformInfo.ENVIRONMENT,  // environment 环境 正式/测试
            object : OnResultListener {  // 返回监听
                override fun onSuccess(list: List<ShippingNoteInfo>?) {
                    // 授权成功后也可以调用其他授权接口获得其他功能
                    isInit = true
                    Log.e("initPlatform5", "success")
                }
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    // 授权失败可再次尝试授权或者调用其他接口
                    Log.e("initPlatform7", "$errorCode,$errorMsg")
                    isInit = false
                }
            }))
        Log.e("initPlatform9", isInit.toString())
        Log.e("initPlatform8", "end")
    }

    // 下载所有运单数据
    private fun loadData(){
        loadOrder = true
        val postMap = getSearchMap()
        async {
            try {
                val list = await { restApi.getWaybillList(postMap) }
                gpsUploadList.clear()
                gpsUploadList.addAll(list)
                for (waybill in gpsUploadList) {
                    putLocation(waybill)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            } finally {
                loadOrder = false
            }
        }
    }
    // 上传运单经纬度
    internal fun putLocation(waybill: WaybillBean){
        val longitude = restApi.longitude
        val latitude = restApi.latitude
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE) {
            return
        }
        // 经度范围是0-180，纬度范围是0-90
        if (0 > longitude || 180 < longitude || 0 > latitude || 90 < latitude) {
            return
        }
        // 离线情况，经纬度都为0.0
        if (!Utils.isZero(longitude) && !Utils.isZero(latitude)) {
            val postMap: MutableMap<String, Any> = LinkedHashMap()
            postMap["longitude"] = longitude;
            postMap["latitude"] = latitude;
            postMap["shipmentID"] = waybill.shipmentID;
            postMap["token"] = restApi.token
            postMap["userID"] = restApi.userIdInJhServer
            async {
                try {
                    await { restApi.putLocation(postMap) }
                } catch (e: Exception) {
                    Log.e(TAG, "${waybill.shipmentID}:" + (e.localizedMessage ?: ""))
                }
            }
        }
    }

    /**
     * Creates a new GeoFenceClient for one circular fence. fence is the radius passed to
     * addGeoFence, and customId comes back in fence broadcasts. A non-numeric lng, lat or fence
     * throws NumberFormatException before any client is created.
     */
    fun amapFence(lng: String, lat: String, fence: String, customId: String,geoFenceState:Int) {
        val point = DPoint()
        point.latitude = lat.toDouble()
        point.longitude = lng.toDouble()
        val mGeoFenceClient = GeoFenceClient(applicationContext)
        // Kept so that onDestroy removes its fences.
        geoFenceClientList.add(mGeoFenceClient)
        // The activation flags decide which fence transitions produce broadcasts.
        mGeoFenceClient.setActivateAction(geoFenceState)
        mGeoFenceClient.addGeoFence(point,fence.toFloat(),customId)
        mGeoFenceClient.setGeoFenceListener(fenceListenter)
        // Fence transitions are sent as broadcasts with GEOFENCE_BROADCAST_ACTION, which
        // mGeoFenceReceiver handles.
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION)
    }

    var fenceListenter =
        GeoFenceListener { geoFenceList, errorCode, customId ->
            if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {//判断围栏是否创建成功
                Log.d("test","添加围栏成功!!")
            } else {
                Log.d("test","添加围栏失败!!")
            }
            // Runs after every add attempt, whether or not it succeeded; only the first registers.
            initGeoFenceReceiver()
        }

    /**
     * Registered for connectivity changes as well, but acts only on the geofence action, and then
     * only logs the fence status and custom ID.
     */
    val mGeoFenceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == GEOFENCE_BROADCAST_ACTION) {
                val bundle = intent.extras
                val status = bundle?.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS)
                val customId = bundle?.getString(GeoFence.BUNDLE_KEY_CUSTOMID)
                Log.d(TAG, "围栏状态：$customId,$status")
            }
        }
    }

    /**
     * Set by the first initGeoFenceReceiver call. It stops a second registration and tells
     * onDestroy whether to unregister, since unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    private var geoFenceReceiverRegistered = false

    // 初始化地理围栏广播
    fun initGeoFenceReceiver(){
        if (geoFenceReceiverRegistered) {
            return
        }
        geoFenceReceiverRegistered = true
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(GEOFENCE_BROADCAST_ACTION)
        this.registerReceiver(mGeoFenceReceiver, filter)
    }


    /**
     * 显示自定义消息
     */
    //使用广播机制
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.action)) {
                    val messge = intent.getStringExtra(KEY_MESSAGE)
                    Log.e(TAG, "接收到消息$messge")
                    Log.i(TAG, messge!!)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Cleanup mirrors onCreate: local receivers, the runnable, the alarm and its receiver, the
     * geofence receiver, location and fences, the picture cache and EventBus.
     */
    override fun onDestroy() {
        // The download callback releases the lock when the update ends.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        logoutReceiver?.let { LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(it) }
        // Stops runnable from posting itself again after the activity is gone.
        handler.removeCallbacks(runnable)
        // Cancels the repeating alarm before alarmReceiver is unregistered below.
        alarm?.cancel(alarmPi)
        if (geoFenceReceiverRegistered) {
            unregisterReceiver(mGeoFenceReceiver)
        }
        if (mProgressBarDialog != null && mProgressBarDialog!!.isShowing) {
            mProgressBarDialog!!.dismiss()
        }
        mProgressBarDialog = null
        if (null != locationClient) {
            locationClient!!.onDestroy()
            locationClient = null
            locationOption = null
            // Fences are removed only inside this null check, so they are cleaned up only while
            // locationClient still exists.
            if(geoFenceClientList.size > 0)
            {
                for(x in geoFenceClientList){
                    x.removeGeoFence()
                }
            }
        }
        // Nulling alarmReceiver after unregistering means a second pass here does not unregister
        // it again.
        val receiver = alarmReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            alarmReceiver = null
        }
        // May request storage permission instead of clearing, if the permission is missing.
        clearCache()
        EventBus.getDefault().unregister(this)
        Log.i("主活动","关闭Home")
        super.onDestroy()

    }

    /**
     * Turns off address lookup and prefers GPS. Because the literal "30" is never empty, the
     * interval is set to 30 on every call.
     */
    private fun initOption() {
        locationOption?.isNeedAddress = false
        locationOption?.isGpsFirst = true
        if (!TextUtils.isEmpty("30")) {
            locationOption?.interval = "30".toLong()
        }
    }
    /**
     * What 1 carries a fix, 0 logs the start and 2 logs the stop. Elapsed minutes use integer
     * division: a report time 7 min 30 s ago gives 450000 / 60000 = 7, so 7 > 6 sends the platform
     * batch, and uploadLocation also runs if OVERTIME is below 7 and no download is running.
     * Unless REPORTTIME changes, every later fix triggers both again.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // Stores the same coordinates that onLocationChanged already saved.
                    var location = msg.obj as AMapLocation
                    getGeoLocation(location)
                    if((System.currentTimeMillis() - ReportTime.REPORTTIME) / (1000 * 60) > ReportTime.OVERTIME){
                        if(!loadOrder)
                        {
                            uploadLocation()
                        }
                    }
                    if((System.currentTimeMillis() - ReportTime.REPORTTIME) / (1000 * 60) > 6){
                        sendPlatment()
                    }
                }
                2 -> Log.i(TAG, "定位停止")
                0 -> Log.i(TAG, "开始定位")
            }
        }
    }
    /**
     * Applies the option, starts AMap, posts message 0 and schedules the wake-up alarm;
     * alarmReceiver then calls startLocation on the client every 2000 ms.
     */
    private fun startLocation() {
        initOption()
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
        mHandler.sendEmptyMessage(0)
        if (alarm != null) {
            // ELAPSED_REALTIME_WAKEUP wakes the device. The first alarm fires 2000 ms from now,
            // then every 2000 ms until onDestroy cancels it, and each one restarts location
            // through alarmReceiver.
            alarm!!.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, 2000,
                    alarmPi
            ) // 每2s钟发一次广播
        }
    }

    /**
     * Any non-null fix, whatever its error code, overwrites the stored coordinates and address
     * before it goes to mHandler.
     */
    override fun onLocationChanged(loc: AMapLocation?) {
        if (loc != null) {
            restApi.setLongitude(loc.longitude)
            restApi.setLatitude(loc.latitude)
            restApi.setAddress(loc.address)
            Log.e("onLocationChanged",loc.address)
            // The fix goes through mHandler, which belongs to the main looper because it was
            // created during activity construction, so the reporting checks run on the UI thread.
            val msg = mHandler.obtainMessage()
            msg.obj = loc
            msg.what = 1
            mHandler.sendMessage(msg)
        }
    }

    /**
     * Marks the screen as in the foreground for code that reads the companion flag, and sends the
     * user to login when the session has ended.
     */
    override fun onResume() {
        isForeground = true
        super.onResume()
        if (!restApi.isLogin) {
            logout()
        }
        Log.e(TAG, "JhDriverHomeActivty onResume")
        // A pending order flag set elsewhere switches to the waybill tab once; clearing it first
        // stops a later resume from repeating the switch.
        if (OrderStatus.ORDER == true) {
            Log.e(TAG, "JhDriverHomeActivty true")
            OrderStatus.ORDER = false
            if(orderTaskFragment == null)
            {
                setTabPos(2)
            }
            else{
                setPos(2)
                val localFragmentTransaction = supportFragmentManager.beginTransaction()
                localFragmentTransaction.show(orderTaskFragment!!)
                orderTaskFragment?.turnOrder()
                localFragmentTransaction.commit()
            }
        }
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    /**
     * Chooses notification defaults for JPush: vibrate only, sound only, both (DEFAULT_ALL), or
     * lights when neither is requested. onCreate asks for both, which gives DEFAULT_ALL.
     */
    private fun setSoundAndVibrate(isOpenSound: Boolean, isOpenVibrate: Boolean) {
        val builder = BasicPushNotificationBuilder(this)
        builder.statusBarDrawable = R.drawable.app_ico_sj
        if (isOpenVibrate == true && isOpenSound == false) {
            builder.notificationDefaults = Notification.DEFAULT_VIBRATE
        } else if (isOpenSound == true && isOpenVibrate == false) {
            builder.notificationDefaults = Notification.DEFAULT_SOUND
        } else if (isOpenSound == true && isOpenVibrate == true) {
            builder.notificationDefaults = Notification.DEFAULT_ALL
        } else {
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS
        }
        JPushInterface.setDefaultPushNotificationBuilder(builder)
    }

    /**
     * Listens for MESSAGE_RECEIVED_ACTION on the local broadcast manager; onDestroy unregisters
     * the same receiver.
     */
    fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction(MESSAGE_RECEIVED_ACTION)
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, filter)
    }

    /**
     * Stores a fix's coordinates on restApi, where uploadLocation and putLocation read them.
     */
    private fun getGeoLocation(location: AMapLocation) {
        restApi.setLatitude(location.latitude)
        restApi.setLongitude(location.longitude)
    }

    /**
     * Handles only request code 1000. A grant just logs; GPS is then picked up by runnable on its
     * next 2000 ms check. A denial shows a warning.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1000) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("debug", "checkSelfPermission true")
                } else {
                    XToast.warning("未开启GPS")
                }
            }
        }
    }
    /**
     * Hides every fragment created so far, so only the one onChanger shows afterwards is visible.
     * A null transaction throws when any fragment exists.
     */
    private fun hideFragments(transaction: FragmentTransaction?) {
        if(homeFragment != null)
            transaction!!.hide(homeFragment!!)
        if(supplyOfGoodsFragment != null)
            transaction!!.hide(supplyOfGoodsFragment!!)
        if(orderTaskFragment != null)
            transaction!!.hide(orderTaskFragment!!)
        if(accountFragment != null)
            transaction!!.hide(accountFragment!!)
        if(myInformationFragment != null)
            transaction!!.hide(myInformationFragment!!)
    }


    /**
     * Tab indexes 0 to 4 map to home, cargo supply, waybills, account and my information. Each tab
     * fragment is added on first use and otherwise only shown. An index outside 0 to 4 just hides
     * everything, and the method always returns true.
     */
    override fun onChanger(v: View, event: DriverTabBar.Event) : Boolean{
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragments(fragmentTransaction)
        if (event.index == 0) {
            if (homeFragment == null) {
                homeFragment = JhDriverHomePageFragment()
                fragmentTransaction.add(R.id.frame_layout, homeFragment!!)
                fragmentTransaction.show(homeFragment!!)
            } else {
                fragmentTransaction.show(homeFragment!!)
            }
        }
        else if (event.index == 1) {
            if (supplyOfGoodsFragment == null) {
                supplyOfGoodsFragment = JhDriverCargoSupplyFragment()
                fragmentTransaction.add(R.id.frame_layout, supplyOfGoodsFragment!!)
                fragmentTransaction.show(supplyOfGoodsFragment!!)
            } else {
                fragmentTransaction.show(supplyOfGoodsFragment!!)
            }
        }
        else if (event.index == 2) {
            if (orderTaskFragment == null) {
                orderTaskFragment = JhDriverWaybillFragment()
                fragmentTransaction.add(R.id.frame_layout, orderTaskFragment!!)
                fragmentTransaction.show(orderTaskFragment!!)
            } else {
                fragmentTransaction.show(orderTaskFragment!!)
            }
        }
        else if (event.index == 3) {
            if (accountFragment == null) {
                accountFragment = JhAccountFragment()
                fragmentTransaction.add(R.id.frame_layout, accountFragment!!)
                fragmentTransaction.show(accountFragment!!)
            } else {
                fragmentTransaction.show(accountFragment!!)
            }
        }
        else if (event.index == 4) {
            if (myInformationFragment == null) {
                myInformationFragment = JhDriverMyInformationFragment()
                fragmentTransaction.add(R.id.frame_layout, myInformationFragment!!)
                fragmentTransaction.show(myInformationFragment!!)
            } else {
                fragmentTransaction.show(myInformationFragment!!)
                myInformationFragment?.loadMessage()
            }
            // These calls run on every switch to tab 4, so the driver's information and messages
            // are reloaded each time.
            myInformationFragment?.getInfo()
            myInformationFragment?.loadMessage()
            // The listener is set again on each visit, replacing the previous one; tapping
            // add-image opens the photo-source sheet.
            myInformationFragment?.setOnAddImageListener(object : JhDriverMyInformationFragment.onAddImageListener {
                override fun onAddImage() {
                    showPop()
                }
            })
        }
        fragmentTransaction.commit()
        return true
    }

    /**
     * Dims the activity window to half alpha while the sheet is open and restores full alpha in
     * the dismiss listener. Any tap, including cancel, launches the chosen picker if there is one
     * and then closes the sheet.
     */
    private fun showPop() {
        val bottomView = View.inflate(activityContext,R.layout.jh_layout_bottom_dialog,null)
        val mAlbum = bottomView.findViewById<TextView>(R.id.tv_album)
        val mCamera = bottomView.findViewById<TextView>(R.id.tv_camera)
        val mCancel = bottomView.findViewById<TextView>(R.id.tv_cancel)
        pop = PopupWindow(bottomView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        if (pop != null) {
            pop!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (pop != null) {
            pop!!.isOutsideTouchable = true
        }
        if (pop != null) {
            pop!!.isFocusable = true
        }
        var lp = window.attributes
        lp.alpha = 0.5f
        window.attributes = lp
        if (pop != null) {
            pop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    val lp = window.attributes
                    lp.alpha = 1.0f
                    window.attributes = lp
                }
            })
        }
        if (pop != null) {
            pop!!.animationStyle = R.style.main_menu_photo_anim
        }
        if (pop != null) {
            pop!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
        if (isCut) {
            aspectRatioX = 1
            aspectRatioY = 1
        } else {
            aspectRatioX = 16
            aspectRatioY = 9
        }
        val listener = View.OnClickListener { view ->
            when (view.id) {
                // The album opens in multiple mode but is capped at maxSelectNum, and returns
                // through CHOOSE_REQUEST.
                R.id.tv_album -> PictureSelector.create(activityContext)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)
                        .isWeChatStyle(true)
                        .isUseCustomCamera(false)
                        .setLanguage(language)
                        .setPictureStyle(mPictureParameterStyle)
                        .setPictureCropStyle(mCropParameterStyle)
                        .setPictureWindowAnimationStyle(windowAnimationStyle)
                        .isWithVideoImage(false)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .isReturnEmpty(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isSingleDirectReturn(true)
                        .previewImage(true)
                        .previewVideo(false)
                        .isCamera(true)
                        .isMultipleSkipCrop(false) // 支持多选&裁剪 是否开启跳过对单独图片裁剪 isMultipleSkipCrop
                        .isZoomAnim(true)
                        .enableCrop(isCut)
                        .compress(false)
                        .compressQuality(80)
                        .synOrAsy(true)
                        .compressSavePath(PhotoUtil.getPath(this))
                        .withAspectRatio(aspectRatioX, aspectRatioY)
                        .hideBottomControls(false)
                        .isGif(false)
                        .openClickSound(false)
                        .previewEggs(true)
                        .cutOutQuality(80)
                        .minimumCompressSize(1000)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                // The camera uses single selection and returns through REQUEST_CAMERA; both codes
                // are handled in onActivityResult.
                R.id.tv_camera -> PictureSelector.create(activityContext)
                        .openCamera(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)
                        .isWeChatStyle(true)
                        .isUseCustomCamera(false)
                        .setLanguage(language)
                        .setPictureStyle(mPictureParameterStyle)
                        .setPictureCropStyle(mCropParameterStyle)
                        .setPictureWindowAnimationStyle(windowAnimationStyle)
                        .isWithVideoImage(false)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .isReturnEmpty(false)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .isSingleDirectReturn(true)
                        .previewImage(true)
                        .previewVideo(false)
                        .isCamera(true)
                        .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                        .enableCrop(isCut)
                        .compress(false)
                        .compressQuality(80)
                        .synOrAsy(true)
                        .withAspectRatio(aspectRatioX, aspectRatioY)
                        .hideBottomControls(false)
                        .isGif(false)
                        .openClickSound(false)
                        .previewEggs(true)
                        .cutOutQuality(80)
                        .minimumCompressSize(1000)
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)
                        .forResult(PictureConfig.REQUEST_CAMERA)
            }
            // Runs after either picker is launched, and alone for cancel.
            closePopupWindow()
        }
        mAlbum.setOnClickListener(listener)
        mCamera.setOnClickListener(listener)
        mCancel.setOnClickListener(listener)
    }

    /**
     * Only RESULT_OK is handled. For each returned item, the cropped path is preferred; otherwise
     * androidQToPath is used above Android P and path below. The last item wins, and its path is
     * sent to zipImage after the loading message is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "返回值:requestCode" + requestCode.toString())
        if (resultCode == Activity.RESULT_OK) {
            var localPath:String? = ""
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {

                    // 图片选择
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        if (media.isCut) {
                            localPath = media.cutPath
                        } else {
                           localPath = when {
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                                    media.androidQToPath
                                }
                                else -> {
                                    media.path
                                }
                            }
                        }
                    }
                    showMessage("上传图片中")
                    zipImage(localPath!!)
                }
                PictureConfig.REQUEST_CAMERA -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        if (media.isCut) {
                            localPath = media.cutPath
                        } else {
                            localPath = when {
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                                    media.androidQToPath
                                }
                                else -> {
                                    media.path
                                }
                            }
                        }
                    }
                    showMessage("上传图片中")
                    zipImage(localPath!!)

                }
            }
        }
    }


    /**
     * Builds the gallery and crop styles once. The crop style reads the status-bar flag from the
     * same object just stored in the field.
     */
    private fun getDefaultStyle() {
        val mPictureParameterStyle = PictureParameterStyle()
        this.mPictureParameterStyle = mPictureParameterStyle
        this.mPictureParameterStyle?.isChangeStatusBarFontColor = false
        this.mPictureParameterStyle?.isOpenCompletedNumStyle = false
        this.mPictureParameterStyle?.isOpenCheckNumStyle = false
        this.mPictureParameterStyle?.pictureStatusBarColor = Color.parseColor("#393a3e")
        this.mPictureParameterStyle?.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
        this.mPictureParameterStyle?.pictureTitleUpResId = R.drawable.picture_icon_arrow_up
        this.mPictureParameterStyle?.pictureTitleDownResId = R.drawable.picture_icon_arrow_down
        this.mPictureParameterStyle!!.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
        this.mPictureParameterStyle!!.pictureLeftBackIcon = R.drawable.picture_icon_back
        this.mPictureParameterStyle!!.pictureTitleTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        this.mPictureParameterStyle!!.pictureCancelTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        this.mPictureParameterStyle!!.pictureCheckedStyle = R.drawable.picture_checkbox_selector
        this.mPictureParameterStyle!!.pictureBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_black)
        this.mPictureParameterStyle!!.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        this.mPictureParameterStyle!!.picturePreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        this.mPictureParameterStyle!!.pictureUnPreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        this.mPictureParameterStyle!!.pictureCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        this.mPictureParameterStyle!!.pictureUnCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        this.mPictureParameterStyle!!.picturePreviewBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_black)
        this.mPictureParameterStyle!!.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        this.mPictureParameterStyle!!.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
        this.mPictureParameterStyle!!.pictureOriginalFontColor = ContextCompat.getColor(context, R.color.app_color_white)
        this.mPictureParameterStyle!!.pictureExternalPreviewGonePreviewDelete = true
        this.mPictureParameterStyle!!.pictureNavBarColor = Color.parseColor("#393a3e")
        // 相册裁剪的样式
        this.mCropParameterStyle = PictureCropParameterStyle(
                ContextCompat.getColor(context, R.color.app_color_grey),
                ContextCompat.getColor(context, R.color.app_color_grey),
                Color.parseColor("#393a3e"),
                ContextCompat.getColor(context, R.color.app_color_white),
                mPictureParameterStyle.isChangeStatusBarFontColor
        )
    }

    /**
     * Plain Context alias for this activity, used by the AMap and style calls.
     */
    val context: Context
        get() = this

    /**
     * Dismisses and drops the sheet only while it is showing; otherwise the reference is left as
     * it is.
     */
    private fun closePopupWindow() {
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
            pop = null
        }
    }

    /**
     * Deletes the picker's crop and compression cache when write permission is granted; otherwise
     * it asks for it with request code 1, which onRequestPermissionsResult does not handle.
     * onDestroy calls this.
     */
    private fun clearCache() {
        // 清空图片缓存，包括裁剪、压缩后的图片 注意:必须要在上传完成后调用 必须要获取权限
        if (PermissionChecker.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(activityContext)
        } else {
            PermissionChecker.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }
    /**
     * Does nothing once the activity is finishing or destroyed, so repeated calls from onResume
     * and the LOGOUT receiver act at most once. It turns off the remembered password, then starts
     * the login screen with NEW_TASK and CLEAR_TASK, which removes this task's activities, and
     * finishes.
     */
    fun logout() {
        if (!isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed) {
                    return
                }
            }
            val sp = getSharedPreferences("User", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean(REMEMBER_PWD_PREF, false)
            editor.apply()
            val intent = Intent(this, JhLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Nullable so that onDestroy can drop it after unregistering. Each LOCATION alarm broadcast
     * calls startLocation on the client again.
     */
    private var alarmReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "LOCATION") {
                if (null != locationClient) {
                    locationClient?.startLocation()
                }
            }
        }
    }
    /**
     * Measures the file in KB with shr 10. A file of 819200 bytes gives 800 > 520 and is
     * compressed first; a 300 KB file, or a missing file whose length is 0, is uploaded directly.
     */
    fun zipImage(imagePath:String) {

        val photos = ArrayList<String>()
        if (File(imagePath).length() shr 10 > 520) //单位为KB
        {
            photos.add(imagePath)
        }
        if (photos.size > 0) {
            compressWithRx(photos)
        } else {
            uploadImage(imagePath)
        }
    }

    /**
     * Body for binding an uploaded picture URL to the current user.
     */
    private fun getMap(path: String): Map<String, Any> {
        val postMap: MutableMap<String, Any> = LinkedHashMap()
        postMap["personType"] = restApi.userType
        postMap["picturePath"] = path
        postMap["token"] = restApi.token
        postMap["userID"] = restApi.userIdInJhServer
        postMap["partyID"] = restApi.userIdServer
        return postMap
    }
    /**
     * Binds the uploaded URL through the overload that takes the activity. Only if that returns
     * without throwing does it store the URL in path and refresh the information fragment.
     */
    private fun bindingIcon(path: String){
        val postMap = getMap(path)
        async {
            try {
                bindingIcon(this@JhDriverHomeActivityBak, postMap, path)
                this@JhDriverHomeActivityBak.path = path
                myInformationFragment?.getInfo()
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }
    /**
     * Uploads the file and passes the returned data, cast to String, to bindingIcon; a failed
     * upload or a non-string result is caught and logged.
     */
    private fun uploadImage(f:String){
        async {
            try {
                val url = await { restApi.uploadImage(f).data as String }
                bindingIcon(url)
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage ?: "")
            }
        }
    }

    /**
     * Compresses on the IO scheduler and uploads on the main thread. Luban leaves images under 500
     * KB as they are, and only the first resulting file is uploaded. An error hides the loading
     * view and shows the message.
     */
    private fun compressWithRx(photos: List<String>) {
        Flowable.just(photos)
                .observeOn(Schedulers.io())
                .map(Function<List<String>, List<File>> {
                    Luban.with(activityContext)
                            .ignoreBy(500)
                            .setTargetDir(PhotoUtil.getThumbnailPathDir(this))
                            .load(it)
                            .get()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<File>> {
                    if (it.size > 0) {
                        uploadImage(it[0].absolutePath)
                    }
                },
                        Consumer<Throwable> {
                            it.printStackTrace()
                            Log.d(TAG, "Flowable error : " + it.localizedMessage)
                            hideLoadingView()
                            XToast.error("压缩图片失败${it.localizedMessage}")
                        })

    }

    /*复写系统方法，如果按下KEYCODE_BACK键   系统默认是finish当前的activity
        但是这样就是要求我们去点击我们定义好的退到home界面的方法*/
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击后退到home，不是finish程序
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * isForeground is set by onResume and onPause; MESSAGE_RECEIVED_ACTION and KEY_MESSAGE are the
     * action and extra that MessageReceiver reads.
     */
    companion object {
        var isForeground = false
        var MESSAGE_RECEIVED_ACTION = "com.qd.ui.MESSAGE_RECEIVED_ACTION"
        var KEY_TITLE = "title"
        var KEY_MESSAGE = "message"
        var KEY_EXTRAS = "extras"
    }
}
