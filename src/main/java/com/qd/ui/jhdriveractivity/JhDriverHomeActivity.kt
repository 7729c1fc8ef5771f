/*
 * Runs the driver's main screen. It hosts five tab fragments, collects location fixes, uploads
 * positions to the server and to the LocationOpenApi reporting platform, turns geofence broadcasts
 * into EventBus events, and handles avatar photo picking and upload. Each AMap fix goes through
 * onLocationChanged into restApi and then to mHandler on the main thread. There it can trigger
 * uploadLocation when ReportTime is overdue, and sendPlatment when 14 minutes have passed since
 * the last platform send. PlatformAddOrDeleteEvent adds waybills to or removes them from
 * orderListDetail, which sendPlatment reports as a group, and starting a waybill needs
 * initPlatform's auth callback to have set isInit first. Everything onCreate registers (receivers,
 * alarm, handler loop, EventBus, fences) is released in onDestroy.
 */
package com.qd.ui.jhdriveractivity

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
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
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.PictureFileUtils
import com.maning.mndialoglibrary.MProgressBarDialog
import com.qd.api.RestApi
import com.qd.api.json.AppInfoJson
import com.qd.api.json.WaybillBean
import com.qd.api.utils.AppUtils
import com.qd.app.updater.AppUpdater
import com.qd.data.DriverWaybillItem
import com.qd.jhtmsdriver.SpUtil
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseDriverFragmentActivity
import com.qd.ui.biz.OrderStatus
import com.qd.ui.biz.PlatformInfo
import com.qd.ui.biz.Utils
import com.qd.ui.data.ReportTime
import com.qd.ui.event.GeoWaybillDismissEvent
import com.qd.ui.event.GeoWaybillIncomeEvent
import com.qd.ui.event.GeoWaybillStayEvent
import com.qd.ui.event.PlatformAddOrDeleteEvent
import com.qd.ui.jhactivity.JhFddAuthActivity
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
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Timer
import java.util.TimerTask


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

/**
 * Implementing AMapLocationListener lets locationClient, set up in onCreate, deliver every fix
 * straight to onLocationChanged on this activity.
 */
class JhDriverHomeActivity : BaseDriverFragmentActivity(), AMapLocationListener {

    /**
     * Assigned only by registerMessageReceiver, called from onCreate. onDestroy unregisters it
     * unconditionally, so that call must have happened before teardown or reading the lateinit
     * field throws.
     */
    private lateinit var mMessageReceiver: MessageReceiver
    /**
     * The tab fragments are created lazily in onChanger on first selection, and null means that
     * tab has not been added to frame_layout yet. hideFragments skips the null ones.
     */
    private var homeFragment: JhDriverHomePageFragment? = null
    private var supplyOfGoodsFragment: JhDriverCargoSupplyFragment? = null
    private var orderTaskFragment: JhDriverWaybillFragment? = null
    private var accountFragment: JhAccountFragment? = null
    /**
     * Unlike the other tabs, this fragment is created and shown in onCreate, so it is the page
     * visible when the activity opens.
     */
    internal var myInformationFragment: JhDriverMyInformationFragment? = null

    var type: Int = 0
    /**
     * Passed to both picker builders through setLanguage; nothing in this class changes it from 0.
     */
    private var language: Int = 0

    val TAG = "JhDriverHomeActivity"
    private var mPictureParameterStyle: PictureParameterStyle? = null
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    val REMEMBER_PWD_PREF = "rememberPwd"
    /**
     * isCut decides both enableCrop and the crop ratio in showPop: true gives 1:1 and false gives
     * 16:9. As initialised it gives cropped square photos.
     */
    private var isCut = true
    private var aspectRatioX = 1
    private var aspectRatioY = 1
    var path = ""
    /**
     * Caps both the camera and gallery pickers at one image, so onActivityResult normally receives
     * a single item.
     */
    private val maxSelectNum = 1
    /**
     * onDestroy releases this lock when it is non-null.
     */
    var wakeLock: PowerManager.WakeLock? = null
    var mAppUpdater: AppUpdater? = null
    var builder: AlertDialog.Builder? = null
    var dialog: AlertDialog? = null
    /**
     * Holds the bottom sheet created by showPop while it is on screen; closePopupWindow dismisses
     * it and sets it back to null.
     */
    private var pop: PopupWindow? = null
    /**
     * onDestroy dismisses this dialog if it is still showing, then drops the reference.
     */
    internal var mProgressBarDialog: MProgressBarDialog? = null

    /**
     * Created during construction on the main thread, so its runnables run on the main looper.
     */
    var mCheckPutLocationHandler: Handler = Handler()
    var mCheckLocationRunnable: Runnable? = null
    private var logoutReceiver: BroadcastReceiver? = null

    var detailInfo = AppInfoJson()

    /**
     * putLocation and putOrderTruck mark the entry whose shipmentID matches the ID returned by the
     * server with isAuto = true. Entries with no match are left as they are.
     */
    var gpsUploadList = ArrayList<WaybillBean>()


    /**
     * Gives the activity as a Context inside scope blocks such as the apply in getDefaultStyle,
     * where a bare this would refer to the style object being configured.
     */
    fun getContext(): Context {
        return this
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Type 2 adds a waybill to orderListDetail
     * and, if auth has already succeeded, starts platform reporting for it. Any other type stops
     * the waybill. On the stop path the waybill leaves orderListDetail whether the stop call
     * succeeds or fails, and the outcome is reported through putPlatformInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlatformAddOrDeleteEvent) {
        Log.d(TAG, "部标平台：第三步" + JSONObject.toJSONString(event))
        // Holds only the waybill from this event, so start and the immediate send cover just that
        // shipment, while orderListDetail keeps every active one.
        val orderWJ = ArrayList<ShippingNoteInfo>()
        if (event.type == 2) {
            val driverWaybillItem = event.driverWaybillItem
            Log.d(TAG, "添加部运单：" + driverWaybillItem.shipmentNo)
            Log.d(TAG, "添加部运单isInit：$isInit")
            Log.d(TAG, "添加部运单size：" + orderListDetail.size)
            // The item joins orderListDetail before the isInit check, so sendPlatment's periodic
            // report includes it even when start is not called on this pass.
            add(driverWaybillItem)
            // isInit becomes true only in the auth success callback in initPlatform. Until that
            // callback has arrived, this branch is skipped.
            if (isInit) {
                orderWJ.add(genItem(driverWaybillItem))
                LocationOpenApi.start(
                        this,
                        driverWaybillItem.vehicleNo,
                        driverWaybillItem.driverName,
                        "开始上报",
                        orderWJ.toTypedArray(), object : OnResultListener {
                    override fun onFailure(errorCode: String?, errorMsg: String?) {
                        Log.e(TAG, "start上传部信息出错：$errorCode | $errorMsg")
                    }

                    override fun onSuccess(list: List<ShippingNoteInfo>?) {
                        Log.e(TAG, "start上传部信息成功")
                        // orderWJ holds exactly one element here, so last() is the newly added
                        // waybill, and its number is reported to the server as a successful start.
                        putPlatformInfo(true, false, orderWJ.last().shippingNoteNumber)
                        // Sends one position report for the new waybill at once instead of waiting
                        // for the 14-minute check in mHandler.
                        sendPlatmentSingle(orderWJ.toTypedArray())
                    }
                })

            } else {
                // Auth is retried here, but this waybill is not started on this path; it only
                // stays in orderListDetail for later sends.
                initPlatform(PlatformInfo.TJ)
            }
        } else {
            val shippingnoteinfo = ArrayList<ShippingNoteInfo>()
            val driverWaybillItem = event.driverWaybillItem
            Log.e(TAG, "结束部运单：" + driverWaybillItem.shipmentNo)
            shippingnoteinfo.add(genItem(driverWaybillItem))
            // The stop call carries only the ending waybill, built by genItem the same way as at
            // start.
            LocationOpenApi.stop(this, driverWaybillItem.vehicleNo, driverWaybillItem.driverName, "结束上报",
                    shippingnoteinfo.toTypedArray(), object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    Log.e(TAG, "stop上传部信息出错：$errorCode | $errorMsg")
                    // A failed stop is reported with isSucceed "-1" and startOrStop "stop". The
                    // waybill is still dropped locally below, so sendPlatment no longer includes
                    // it.
                    putPlatformInfo(false, true, driverWaybillItem.shipmentNo)
                    // genItem copies shipmentNo into shippingNoteNumber, so that is the matching
                    // key. Only the first match is removed, and the break stops the index loop
                    // right after removeAt shifts the list.
                    for (i in orderListDetail.indices) {
                        val info = orderListDetail[i]
                        if (info.shippingNoteNumber == driverWaybillItem.shipmentNo) {
                            orderListDetail.removeAt(i)
                            break
                        }
                    }
                }

                override fun onSuccess(list: List<ShippingNoteInfo>?) {
                    Log.e(TAG, "stop上传部信息成功")
                    // A successful stop is reported as "1"/"stop", and the same first-match
                    // removal as in onFailure follows.
                    putPlatformInfo(true, true, driverWaybillItem.shipmentNo)
                    for (i in orderListDetail.indices) {
                        val info = orderListDetail[i]
                        if (info.shippingNoteNumber == driverWaybillItem.shipmentNo) {
                            orderListDetail.removeAt(i)
                            break
                        }
                    }
                }
            })
        }


    }

    /**
     * Uses the first element's vehicle and driver for the whole call, so orderWJ must be non-empty
     * or orderWJ[0] throws. A successful send stores the current time through SpUtil.setSendTime,
     * and mHandler measures its 14-minute resend window from that time.
     */
    private fun sendPlatmentSingle(orderWJ: Array<ShippingNoteInfo>) {
        val info = orderWJ[0]
        LocationOpenApi.send(
                this,
                info.vehicleNumber,
                info.driverName,
                "运输中上报点", orderWJ, object : OnResultListener, OnSendResultListener {
            override fun onSuccess(list: List<ShippingNoteInfo>?) {
                SpUtil.setSendTime(System.currentTimeMillis())
                Log.e(TAG, "sendPlatmentSingle-send上传部信息成功" + System.currentTimeMillis())
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                Log.e(TAG, "sendPlatmentSingle-send上传部信息出错：$errorCode | $errorMsg")
            }

            // This three-argument failure comes from OnSendResultListener. For error code 100026
            // the send time is stamped just as on success, which holds off the next sendPlatment
            // for the same 14-minute window.
            override fun onFailure(errorCode: String?, errorMsg: String?, list: List<ShippingNoteInfo>?) {
                Log.e(TAG, "sendPlatmentSingle-send上传部信息出错2：$errorCode | $errorMsg")
                if ("100026" == errorCode) {
                    SpUtil.setSendTime(System.currentTimeMillis())
                }
            }
        })
    }

    /**
     * Sends every waybill in orderListDetail in a single call, labelled with the first entry's
     * vehicle number and driver name. With an empty list nothing is sent. mHandler calls it once
     * at least 15 whole minutes have passed since the stored send time.
     */
    fun sendPlatment() {
        if (orderListDetail.isNotEmpty()) {
            Log.i("sendPlatmentdata:", JSONObject.toJSONString(orderListDetail))
            val first = orderListDetail[0]
            LocationOpenApi.send(
                    this,
                    first.vehicleNumber,
                    first.driverName,
                    "运输中上报点",
                    orderListDetail.toTypedArray(), SendPlatmentListener(this, first))
        }
    }


    /**
     * The order matters. Location objects and the alarm PendingIntent are built before
     * startLocation uses them, the content view is set before any fragment is added to
     * frame_layout, and the receivers are registered before anything that can broadcast to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // Any result other than 1 opens the system notification settings for the app and shows a
        // warning toast.
        if (JPushInterface.isNotificationEnabled(applicationContext) != 1) {
            JPushInterface.goToAppNotificationSettings(applicationContext)
            XToast.warning("请打开锁屏通知和通知")
        }
        if (JPushInterface.isPushStopped(applicationContext)) {
            JPushInterface.resumePush(applicationContext)
        }
        // Registered here and unregistered at the end of onDestroy, so onEvent only receives
        // PlatformAddOrDeleteEvent while the activity exists.
        EventBus.getDefault().register(this)
        getIsRealNameRegistration()
        // Auth completes asynchronously, so isInit is still false when this returns. Events that
        // arrive before the callback take the re-auth branch in onEvent.
        initPlatform(PlatformInfo.TJ)
        loadLoadingData()
        loadPauseShipment()
        // This fires once, 10000 ms after creation, on the Timer's own thread rather than the main
        // thread, and then ends that thread.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                loadPauseingRestartShipment()
                timer.cancel()
            }
        }, 10000)
        // Both flags true selects Notification.DEFAULT_ALL in setSoundAndVibrate.
        setSoundAndVibrate(true, true)
        updateRegJGID()

        // The privacy show and agree flags are recorded before the AMapLocationClient constructor
        // below, which the AMap SDK requires before a client can be created.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        locationClient?.setLocationListener(this)
        // The action "LOCATION" ties the alarm PendingIntent to alarmReceiver, which is registered
        // with the same action a few lines down.
        alarmIntent = Intent()
        alarmIntent?.setAction("LOCATION")
        IntentFilter()
        alarmPi = PendingIntent.getBroadcast(this, 0, alarmIntent!!, 0)
        alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val filter = IntentFilter()
        filter.addAction("LOCATION")
        // This registration must come before startLocation, whose repeating alarm starts
        // broadcasting "LOCATION" 2000 ms later.
        this.registerReceiver(this.alarmReceiver, filter)
        startLocation()

        StatusBarUtils.translucent(this)
        setContentView(com.qd.jhtmsdriver.R.layout.activity_jh_driver_home)
        getDefaultStyle()
        loadAppData()
        // Listens for the local "LOGOUT" broadcast. The receiver is kept in logoutReceiver so
        // onDestroy can unregister it if it never fired.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The receiver unregisters itself on the first LOGOUT broadcast, or at onDestroy. It
                // logs out only if restApi no longer reports a login.
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this)
                if (!restApi.isLogin) {
                    logout()
                }
            }
        }.also { logoutReceiver = it }, IntentFilter("LOGOUT"))
        // This is the only assignment of mMessageReceiver, which onDestroy unregisters.
        registerMessageReceiver()

        mCheckLocationRunnable = NoOpRunnable
        mCheckPutLocationHandler.postDelayed(mCheckLocationRunnable!!, 100)

        // Request code 1000 is the only case onRequestPermissionsResult handles. When the
        // permission is already granted and GPS is on, locationStart sets isOpenGPS at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1000)
        } else if (Utils.isGpsEnabled(activityContext)) {
            locationStart()
        } else {
            XToast.warning("GPS不可用,请检查GPS是否打开")
        }
        // A delay of 0 runs the GPS and JPush check on the next main-loop pass, and the runnable
        // then re-posts itself every 2000 ms.
        handler.postDelayed(runnable, 0)

        // Shows the my-information page first. Other tabs are added later by onChanger.
        val transaction = supportFragmentManager.beginTransaction()
        if (myInformationFragment == null) {
            myInformationFragment = JhDriverMyInformationFragment()
            transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, myInformationFragment!!)
            transaction.show(myInformationFragment!!)
        } else {
            transaction.show(myInformationFragment!!)
        }
        transaction.commit()
        loadCityData()

        // A launch with the boolean extra "order" jumps to the waybill tab (index 2).
        // OrderStatus.ORDER is cleared so onResume does not switch again. With no
        // orderTaskFragment yet the switch goes through setTabPos(2); otherwise setPos(2) is
        // followed by an explicit show and turnOrder.
        if (intent.getBooleanExtra("order", false)) {
            Log.e(TAG, "JhDriverHomeActivty isOrderMessage true")
            OrderStatus.ORDER = false
            if (orderTaskFragment == null) {
                setTabPos(2)
            } else {
                setPos(2)
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.show(orderTaskFragment!!)
                orderTaskFragment?.turnOrder()
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Written only from the auth callbacks in initPlatform: true after onSuccess and false after
     * onFailure. onEvent reads it to decide whether a new waybill can be started.
     */
    var isInit = false
    /**
     * PlatformInfo.setPlatform fills the static credential fields that auth reads, so it must run
     * first. The auth result arrives later through the listener, so the isInit logged at the end
     * of this method is the value from before this call's callback.
     */
    internal fun initPlatform(type: Int) {
        Log.e("type", type.toString() + "")
        PlatformInfo.setPlatform(type, this)
        //鉴权。只有鉴权接口的回调结果onSuccess才能继续下面的位置上报和上传操作
        Log.i(
                "initPlatform1",
                PlatformInfo.PLATFORMINFOAPPID + "，" + PlatformInfo.PLATFORMINFOENTERPRISESENDERCODE + "，" + PlatformInfo.ENVIRONMENT
        )
        LocationOpenApi.auth(
                this,
                PlatformInfo.PLATFORMINFOAPPID,
                PlatformInfo.PLATFORMINFOAPPSECURITY,
                PlatformInfo.PLATFORMINFOENTERPRISESENDERCODE,
                PlatformInfo.ENVIRONMENT
                , object : OnResultListener {
            override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
                isInit = true
                Log.e("initPlatform-auth", "success")
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                Log.e("initPlatform-auth", "$errorCode,$errorMsg")
                isInit = false
            }
        })
        Log.e("initPlatform9", isInit.toString() + "")
        Log.e("initPlatform8", "end")
    }

    /**
     * Like loadPauseShipment and loadPauseingRestartShipment, it does nothing when restApi has no
     * token, and otherwise hands the shared getSearchMap request to its task through async.
     */
    private fun loadLoadingData() {
        val token = restApi.getToken()
        if (token.isNullOrEmpty()) {
            return
        }
        val map = getSearchMap()
        async(loadingDataTask(map = map))
    }

    private fun loadPauseShipment() {
        Log.e("待暂停的运单", "1")
        val token = restApi.getToken()
        if (token.isNullOrEmpty()) {
            return
        }
        val map = getSearchMap()
        async(pauseShipmentTask(map = map))
    }

    private fun loadPauseingRestartShipment() {
        Log.e("待重新开始的运单", "1")
        val token = restApi.getToken()
        if (token.isNullOrEmpty()) {
            return
        }
        val map = getSearchMap()
        async(pauseingRestartShipmentTask(map = map))
    }

    /**
     * Builds the pause-status request from the user and party IDs, the token, the waybill's
     * shipmentID and the given pauseStatus.
     */
    internal fun updateShipPausestatus(item: WaybillBean, pauseStatus: Int) {
        var map = LinkedHashMap<String, Any>()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        map["token"] = restApi.getToken()
        map["shipmentId"] = item.shipmentID
        map["pauseStatus"] = pauseStatus
        async(shipPausestatusTask(map = map))
    }

    /**
     * Encodes the outcome as strings. For example, a failed stop of shipment "S1" sends isSucceed
     * "-1", startOrStop "stop" and shipmentNo "S1".
     */
    internal fun putPlatformInfo(isSucceed: Boolean, isStop: Boolean, order: String) {
        var map = LinkedHashMap<String, Any>()
        map["isSucceed"] = if (isSucceed) "1" else "-1"
        map["startOrStop"] = if (isStop) "stop" else "start"
        map["shipmentNo"] = order
        async(platformInfoTask(map = map))
    }

    // 获取AppInfo json
    private fun getAppInfoMap(): MutableMap<String, Any> {
        var map = LinkedHashMap<String, Any>()
        map["type"] = restApi.getUserType()
        map["appVersion"] = AppUtils.packageName(this)
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    // 获取应用信息
    private fun loadAppData() {
        var map = getAppInfoMap()
        async {
            val task = appDataTask(map = map)
            withContext(Dispatchers.Main) {
                val detail = task.await()
                if (detail != null) {
                    setDetail(detail)
                }
            }
        }
    }

    /**
     * Saves the version the user chose to ignore in the "AppInfo" preferences; setDetail compares
     * against it.
     */
    private fun saveAppversion(appversion: String) {
        val sp = getSharedPreferences("AppInfo", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("appVersion", appversion)
        editor.apply()
    }

    /**
     * Returns "" when no version has been ignored yet, so any non-empty server version then
     * differs.
     */
    private fun getAppversion(): String {
        val sp = getSharedPreferences("AppInfo", Context.MODE_PRIVATE)
        if (sp.getString("appVersion", "").isNullOrEmpty()) {
            return ""
        }
        return sp.getString("appVersion", "")!!
    }

    /**
     * No dialog when the server version is empty or equals the ignored version. Example: with
     * "2.1" ignored, a server version of "2.1" returns early, while "2.2" prompts. Tapping 忽略
     * saves that version, so only a newer one prompts again. Confirming saves nothing, so the same
     * version prompts again on the next launch. Any exception is logged and the prompt is skipped.
     */
    fun setDetail(detail: AppInfoJson) {
        try {
            if (detail.app_version.isNullOrEmpty()) {
                return
            }
            val appVersion = detail.app_version
            if (appVersion == getAppversion()) {
                return
            }
            val content = detail.update_content
            var showContent = "升级到版本V" + detail.app_version + " \n"
            showContent += content
            // For example, user type 2 and version "2.2" give "KMX_2_2.2.apk".
            val appFileName = "KMX_" + restApi.getUserType() + "_" + detail.app_version + ".apk"
            val appPath = detail.appPath
            val dialog = SweetAlertDialog(this, 11)
            dialog.setTitleText("发现新版本")
                    .setContentText(showContent).setConfirmText("升级")
                    .setCancelText("忽略").setCancelClickListener {
                        sDialog ->
                        sDialog.dismissWithAnimation()
                        saveAppversion(appVersion)
                    }.setConfirmClickListener(SetDetailClickListener(this, appPath, appFileName, detail)).show()
            // The window attributes are set after show(), widening the dialog to the full screen
            // width with a transparent background.
            val attributes = dialog.window!!.attributes
            attributes.width = Utils.getScreen(this).width()
            dialog.window!!.attributes = attributes
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
    }

    // 绑定司机信息
    private fun getMap(path: String): MutableMap<String, Any> {
        var map = LinkedHashMap<String, Any>()
        map["personType"] = restApi.getUserType()
        map["picturePath"] = path
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    /**
     * Final step of the avatar flow (onActivityResult → zipImage → uploadImage → bindingIcon). It
     * hides the loading view that onActivityResult's showMessage opened, then reports the result
     * in a toast.
     */
    fun bindingIcon(path: String) {
        var map = getMap(path)
        async {
            val task = bindingIconTask(map = map, path = path)
            withContext(Dispatchers.Main) {
                val detail = task.await()
                hideLoadingView()
                if (detail) {
                    XToast.success("上传图片成功")
                } else {
                    XToast.warning("上传图片失败")
                }
            }
        }
    }

    /**
     * getJgMap stores "" when JPush has no registration ID yet, so this check skips the request
     * rather than sending an empty ID.
     */
    private fun updateRegJGID() {
        var map = getJgMap()
        val registerID = map["registerID"].toString()
        if (registerID.isNotEmpty()) {
            async(regJgIdTask(map = map))
        }
    }

    /**
     * Clears the rememberPwd flag in the "User" preferences, then opens the login screen in a
     * cleared new task and finishes. The two guards make repeated calls, such as from onResume and
     * the LOGOUT receiver, act only once.
     */
    fun logout() {
        //防止连续退出
        if (isFinishing) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed) {
            return
        }
        val sp = getSharedPreferences("User", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(REMEMBER_PWD_PREF, false)
        editor.apply()
        val intent = Intent(this, JhLoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Hides every fragment that has been added, so onChanger can show exactly one in the same
     * transaction.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }

        if (supplyOfGoodsFragment != null) {
            transaction.hide(supplyOfGoodsFragment!!)
        }

        if (orderTaskFragment != null) {
            transaction.hide(orderTaskFragment!!)
        }

        if (accountFragment != null) {
            transaction.hide(accountFragment!!)
        }

        if (myInformationFragment != null)
            transaction.hide(myInformationFragment!!)

    }

    /**
     * Tab indexes map as 0 home, 1 cargo supply, 2 waybills, 3 account, 4 my information. Each
     * tab's fragment is created and added on first use and only shown afterwards. An index outside
     * 0–4 leaves all fragments hidden. The result is always true.
     */
    override fun onChanger(v: View, event: DriverTabBar.Event): Boolean {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (event.index) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = JhDriverHomePageFragment()
                    transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, homeFragment!!)
                    transaction.show(homeFragment!!)
                } else {
                    transaction.show(homeFragment!!)
                }
            }
            1 -> {
                if (supplyOfGoodsFragment == null) {
                    supplyOfGoodsFragment = JhDriverCargoSupplyFragment()
                    transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, supplyOfGoodsFragment!!)
                    transaction.show(supplyOfGoodsFragment!!)
                } else {
                    transaction.show(supplyOfGoodsFragment!!)
                }
            }
            2 -> {
                if (orderTaskFragment == null) {
                    orderTaskFragment = JhDriverWaybillFragment()
                    transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, orderTaskFragment!!)
                    transaction.show(orderTaskFragment!!)
                } else {
                    transaction.show(orderTaskFragment!!)
                }
            }
            3 -> {
                if (accountFragment == null) {
                    accountFragment = JhAccountFragment()
                    transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, accountFragment!!)
                    transaction.show(accountFragment!!)
                } else {
                    transaction.show(accountFragment!!)
                }

            }
            // The my-information tab also refreshes its data on every selection and re-registers
            // the add-image listener, which opens showPop.
            4 -> {
                if (myInformationFragment == null) {
                    myInformationFragment = JhDriverMyInformationFragment()
                    transaction.add(com.qd.jhtmsdriver.R.id.frame_layout, myInformationFragment!!)
                    transaction.show(myInformationFragment!!)
                } else {
                    transaction.show(myInformationFragment!!)
                    myInformationFragment?.loadMessage()
                }
                myInformationFragment?.getInfo()
                myInformationFragment?.loadMessage()
                myInformationFragment?.setOnAddImageListener(object : JhDriverMyInformationFragment.onAddImageListener {
                    override fun onAddImage() {
                        showPop()
                    }

                })
            }
        }
        transaction.commit()
        return true
    }

    private val activityContext: JhDriverHomeActivity
        get() = this

    /**
     * Builds a full-width, wrap-height bottom sheet. The window is dimmed to alpha 0.5 while it
     * shows, and the dismiss listener restores 1. The ColorDrawable(0) background together with
     * outside-touchable lets a tap outside dismiss it. Any of the three buttons closes the sheet
     * after it has run.
     */
    private fun showPop() {
        val bottomView = View.inflate(
                activityContext, com.qd.jhtmsdriver.R.layout.jh_layout_bottom_dialog, null
        )
        val mAlbum = bottomView.findViewById<TextView>(com.qd.jhtmsdriver.R.id.tv_album)
        val mCamera = bottomView.findViewById<TextView>(com.qd.jhtmsdriver.R.id.tv_camera)
        val mCancel = bottomView.findViewById<TextView>(com.qd.jhtmsdriver.R.id.tv_cancel)
        pop = PopupWindow(bottomView, -1, -2)
        pop?.setBackgroundDrawable(ColorDrawable(0))
        pop?.isOutsideTouchable = true
        pop?.isFocusable = true

        val lp = this@JhDriverHomeActivity.window.attributes
        lp.alpha = 0.5f
        this@JhDriverHomeActivity.window.attributes = lp

        pop?.setOnDismissListener {
            val lp1 = this@JhDriverHomeActivity.window.attributes
            lp1.alpha = 1f
            this@JhDriverHomeActivity.window.attributes = lp1
        }

        pop?.animationStyle = com.qd.jhtmsdriver.R.style.main_menu_photo_anim
        pop?.showAtLocation(this@JhDriverHomeActivity.window.decorView, Gravity.BOTTOM, 0, 0)

        // Sets the ratio that both picker configurations pass to withAspectRatio: 1:1 when
        // cropping, otherwise 16:9.
        if (isCut) {
            aspectRatioX = 1
            aspectRatioY = 1
        } else {
            aspectRatioX = 16
            aspectRatioY = 9
        }
        val mOnClickListener = View.OnClickListener { v ->
            when (v.id) {
                // The camera path returns through onActivityResult with
                // PictureConfig.REQUEST_CAMERA. The picker's own compression is off because
                // zipImage compresses afterwards.
                com.qd.jhtmsdriver.R.id.tv_camera ->
                    PictureSelector.create(activityContext as Activity)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .theme(com.qd.jhtmsdriver.R.style.picture_default_style)
                            .isWeChatStyle(true)
                            .isUseCustomCamera(false)
                            .setLanguage(language)
                            .setPictureStyle(mPictureParameterStyle)
                            .setPictureCropStyle(mCropParameterStyle)
                            .setPictureWindowAnimationStyle(windowAnimationStyle)
                            .isWithVideoImage(false)
                            .maxSelectNum(maxSelectNum)
                            .minSelectNum(1)
                            .imageSpanCount(4).isReturnEmpty(false)
                            .isOriginalImageControl(false)
                            .selectionMode(PictureConfig.SINGLE)
                            .isSingleDirectReturn(true)
                            .previewImage(true)
                            .previewVideo(false)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .enableCrop(isCut)
                            .compress(false)
                            .compressQuality(80)
                            .synOrAsy(true)
                            .withAspectRatio(aspectRatioX, aspectRatioY)
                            .hideBottomControls(false).isGif(false).openClickSound(false)
                            .previewEggs(true)
                            .cutOutQuality(80)
                            .minimumCompressSize(1000)
                            .rotateEnabled(true)
                            .scaleEnabled(true)
                            .forResult(PictureConfig.REQUEST_CAMERA)
                // The gallery uses MULTIPLE mode, but maxSelectNum of 1 still limits it to one
                // image. It returns with PictureConfig.CHOOSE_REQUEST.
                com.qd.jhtmsdriver.R.id.tv_album -> PictureSelector.create(activityContext as Activity)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(com.qd.jhtmsdriver.R.style.picture_default_style)
                        .isWeChatStyle(true)
                        .isUseCustomCamera(false)
                        .setLanguage(language)
                        .setPictureStyle(mPictureParameterStyle)
                        .setPictureCropStyle(mCropParameterStyle)
                        .setPictureWindowAnimationStyle(windowAnimationStyle)
                        .isWithVideoImage(false)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(4).isReturnEmpty(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.MULTIPLE).isSingleDirectReturn(true)
                        .previewImage(true)
                        .previewVideo(false)
                        .isCamera(true)
                        .isMultipleSkipCrop(false)
                        .isZoomAnim(true)
                        .enableCrop(isCut)
                        .compress(false)
                        .compressQuality(80)
                        .synOrAsy(true)
                        .compressSavePath(PhotoUtil.getPath(this))//压缩图片保存地址
                        .withAspectRatio(aspectRatioX, aspectRatioY)
                        .hideBottomControls(false).isGif(false).openClickSound(false)
                        .previewEggs(true)
                        .cutOutQuality(80)
                        .minimumCompressSize(1000)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
            // Closes the sheet after every button, including cancel. The dismiss listener then
            // restores the window alpha.
            closePopupWindow()
        }

        mAlbum.setOnClickListener(mOnClickListener)
        mCamera.setOnClickListener(mOnClickListener)
        mCancel.setOnClickListener(mOnClickListener)
    }

    /**
     * Only RESULT_OK is handled. For each selected item the cropped path is taken if it was cut,
     * otherwise androidQToPath above Android P, otherwise path. The loop keeps the last item,
     * which with one allowed selection is the only one. The loading message stays until
     * bindingIcon or an upload or compression failure hides it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "返回值:requestCode" + requestCode.toString())
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    var pictrue = ""
                    for (media in selectList) {
                        if (media.isCut) {
                            pictrue = media.cutPath
                        } else {
                            pictrue = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                media.androidQToPath
                            } else {
                                media.path
                            }
                        }
                    }

                    showMessage("上传图片中")
                    zipImage(pictrue)
                }

                PictureConfig.REQUEST_CAMERA -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    var pictrue = ""
                    for (media in selectList) {
                        if (media.isCut) {
                            pictrue = media.cutPath
                        } else {
                            pictrue = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                media.androidQToPath
                            } else {
                                media.path
                            }
                        }
                    }

                    showMessage("上传图片中")
                    zipImage(pictrue)
                }
            }
    }

    /**
     * Must run before showPop, because both picker builders read these styles. onCreate calls it
     * right after setContentView. The crop style copies the album style's status-bar font flag so
     * the two screens match.
     */
    private fun getDefaultStyle() {
        // 相册动态自定义属性
        mPictureParameterStyle = PictureParameterStyle().apply {
            isChangeStatusBarFontColor = false
            // 是否开启右下角已完成(0/9)风格
            isOpenCompletedNumStyle = false
            // 是否开启类似QQ相册带数字选中效果(1/9)风格
            isOpenCheckNumStyle = false
            // 相册状态栏背景色
            pictureStatusBarColor = Color.parseColor("#393a3e")
            // 相册列表标题栏背景色
            pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
            // 相册列表标题栏右侧上拉箭头
            pictureTitleUpResId = com.qd.jhtmsdriver.R.drawable.picture_icon_arrow_up
            // 相册列表标题栏右侧下拉箭头
            pictureTitleDownResId = com.qd.jhtmsdriver.R.drawable.picture_icon_arrow_down
            // 相册文件夹列表选中图标
            pictureFolderCheckedDotStyle = com.qd.jhtmsdriver.R.drawable.picture_orange_oval
            // 相册返回箭头
            pictureLeftBackIcon = com.qd.jhtmsdriver.R.drawable.picture_icon_back
            // 标题栏字体颜色
            pictureTitleTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_white)
            // 相册右侧取消按钮字体颜色
            pictureCancelTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_white)
            // 相册列表勾选图片样式
            pictureCheckedStyle = com.qd.jhtmsdriver.R.drawable.picture_checkbox_selector
            // 相册列表底部背景色
            pictureBottomBgColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_black)
            // 已选数量圆点背景样式
            pictureCheckNumBgStyle = com.qd.jhtmsdriver.R.drawable.picture_num_oval
            // 相册列表底下预览文字色值(预览按钮可点击时的色值)
            picturePreviewTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_fa632d)
            // 相册列表底下不可预览文字色值(预览按钮不可点击时的色值)
            pictureUnPreviewTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_white)
            // 相册列表已完成色值(已完成 可点击色值)
            pictureCompleteTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_fa632d)
            // 相册列表未完成色值(请选择 不可点击色值)
            pictureUnCompleteTextColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_white)
            // 预览界面底部背景色
            picturePreviewBottomBgColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.picture_color_black)
            // 外部预览界面删除按钮样式
            pictureExternalPreviewDeleteStyle = com.qd.jhtmsdriver.R.drawable.picture_icon_delete
            // 原图按钮勾选样式  需设置.isOriginalImageControl(true); 才有效
            pictureOriginalControlStyle = com.qd.jhtmsdriver.R.drawable.picture_original_wechat_checkbox
            // 原图文字颜色 需设置.isOriginalImageControl(true); 才有效
            pictureOriginalFontColor = ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.app_color_white)
            // 外部预览是否显示删除按钮
            pictureExternalPreviewGonePreviewDelete = true
            //底部NavigationBar 色值
            pictureNavBarColor = Color.parseColor("#393a3e")
        }

        //设置裁剪动态自定义属性
        mCropParameterStyle = PictureCropParameterStyle(
                ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.app_color_grey),
                ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.app_color_grey),
                Color.parseColor("#393a3e"),
                ContextCompat.getColor(getContext(), com.qd.jhtmsdriver.R.color.app_color_white),
                mPictureParameterStyle!!.isChangeStatusBarFontColor
        )
    }

    /**
     * pop is set back to null only when it was actually showing. A sheet that is already dismissed
     * keeps its reference until the next showPop replaces it.
     */
    private fun closePopupWindow() {
        if (pop != null) {
            if (pop!!.isShowing) {
                pop!!.dismiss()
                pop = null
            }
        }
    }

    /**
     * Undoes onCreate's registrations. The geofence receivers are unregistered only if
     * initGeoFenceReceiver registered them, because unregistering a receiver that was never
     * registered throws. The fences are removed only while locationClient still exists. EventBus
     * is unregistered last, just before super.onDestroy.
     */
    override fun onDestroy() {
        if (null != wakeLock) {
            wakeLock!!.release()
        }
        //全局结束监听服务
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        logoutReceiver?.let { LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(it) }
        handler.removeCallbacks(runnable)
        alarm?.cancel(alarmPi)
        if (geoFenceReceiverRegistered) {
            unregisterReceiver(mGeoFenceReceiver)
            unregisterReceiver(geoFenceReceiver)
        }
        if (mProgressBarDialog != null && mProgressBarDialog!!.isShowing) {
            mProgressBarDialog!!.dismiss()
        }
        mProgressBarDialog = null
        if (locationClient != null) {
            locationClient!!.onDestroy()
            locationClient = null
            locationOption = null

            if (geoFenceClientList.size > 0) {
                for (geoFence in geoFenceClientList) {
                    geoFence.removeGeoFence()
                }
            }
        }
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver!!)
            alarmReceiver = null
        }


        clearCache()
        EventBus.getDefault().unregister(this)
        Log.i("主活动", "关闭Home")
        super.onDestroy()
    }

    /**
     * With storage permission it deletes the picker's cache directories. Otherwise it requests
     * WRITE_EXTERNAL_STORAGE with request code 1.
     */
    private fun clearCache() {
        if (PermissionChecker.checkSelfPermission(
                        activityContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
        ) {
            PictureFileUtils.deleteAllCacheDirFile(activityContext)
        } else {
            PermissionChecker.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
            )
        }
    }

    /**
     * Set true by locationStart once GPS is found enabled; this class never sets it back to false.
     * While it is false the 2000 ms runnable keeps checking.
     */
    var isOpenGPS = false
    /**
     * Nullable so onDestroy can drop it after unregistering. Each "LOCATION" alarm broadcast asks
     * locationClient for a fresh fix, which arrives in onLocationChanged.
     */
    private var alarmReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "LOCATION") {
                if (locationClient != null) {
                    locationClient?.startLocation()
                }
            }
        }
    }

    private var locationClient: AMapLocationClient? = null


    private var locationOption: AMapLocationClientOption? = null

    private var alarmIntent: Intent? = null
    private var alarmPi: PendingIntent? = null
    private var alarm: AlarmManager? = null



    /**
     * The interval is parsed from the constant "30" into 30L, so the empty-string check always
     * passes.
     */
    private fun initOption() {
        // 是否返回地址信息
        locationOption?.setNeedAddress(false)
        // GPS优先
        locationOption?.setGpsFirst(true)
        val strInterval = "30"
        if (!TextUtils.isEmpty(strInterval)) {
            locationOption?.setInterval(java.lang.Long.valueOf(strInterval))
        }
    }

    /**
     * Options must be applied before startLocation takes effect. Message 0 only logs to mHandler.
     * The repeating alarm then keeps requesting fixes.
     */
    private fun startLocation() {
        initOption()
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
        mHandler.sendEmptyMessage(0)
        alarm?.let {
            // This is an ELAPSED_REALTIME_WAKEUP alarm, so it fires and wakes the device even when
            // the screen is off. The first broadcast comes 2000 ms from now, then every 300 * 1000
            // = 300000 ms, which is 5 minutes, until onDestroy cancels it. Each broadcast reaches
            // alarmReceiver, which asks locationClient for another fix.
            it.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 2000, 300 * 1000.toLong(), alarmPi
            )
        }
    }

    /**
     * Raised by loadData while its request is pending. mHandler skips uploadLocation while it is
     * true, so fixes never start overlapping loads.
     */
    var loadOrder = false

    /**
     * A null fix is ignored. Otherwise the coordinates and address are stored in restApi before
     * the fix is posted as message 1, so mHandler and the upload methods read the new values.
     */
    override fun onLocationChanged(loc: AMapLocation?) {
        if (loc == null) {
            return
        }
        restApi.setLongitude(loc.longitude)
        restApi.setLatitude(loc.latitude)
        restApi.setAddress(loc.address)
        val msg = mHandler.obtainMessage()
        msg.obj = loc
        msg.what = 1
        mHandler.sendMessage(msg)

    }

    /**
     * isForeground in the companion is true between onResume and onPause. A user who is no longer
     * logged in is sent to login. A pending OrderStatus.ORDER switches to the waybill tab the same
     * way onCreate handles the "order" extra.
     */
    override fun onResume() {
        isForeground = true
        super.onResume()
        if (!restApi.isLogin) {
            logout()
        }
        Log.e(TAG, "JhDriverHomeActivty onResume")
        if (OrderStatus.ORDER == true) {
            Log.e(TAG, "JhDriverHomeActivty true")
            OrderStatus.ORDER = false
            if (orderTaskFragment == null) {
                setTabPos(2)
            } else {
                setPos(2)
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.show(orderTaskFragment!!)
                orderTaskFragment?.turnOrder()
                fragmentTransaction.commit()
            }
        }
    }

    override fun onPause() {
        isForeground = false
        super.onPause()

    }

    /**
     * Writes the fix's latitude and longitude into restApi again; mHandler calls it for each
     * message 1.
     */
    private fun getGeoLocation(location: AMapLocation) {
        restApi.setLatitude(location.latitude)
        restApi.setLongitude(location.longitude)
    }

    var handler = Handler()

    /**
     * Kept as a field so onDestroy can remove this same instance from handler.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            if (!isOpenGPS) {
                locationStart()
            }
            if (JPushInterface.isPushStopped(applicationContext)) {
                JPushInterface.resumePush(applicationContext)
            }
            // This re-posts itself every 2000 ms from the postDelayed in onCreate until onDestroy.
            // It keeps checking for GPS until it is found enabled, and resumes JPush whenever push
            // has been stopped.
            handler.postDelayed(this, 2000)
        }
    }

    /**
     * Only sets isOpenGPS when GPS is enabled and leaves it untouched otherwise. It does not start
     * locationClient.
     */
    private fun locationStart() {
        if (Utils.isGpsEnabled(activityContext)) {
            isOpenGPS = true
        }
    }

    /**
     * Accepts only longitude in (0, 180] and latitude in (0, 90]. Double.MIN_VALUE, the smallest
     * positive double, also counts as unset. For example 116.4/39.9 passes and calls loadData,
     * while 0 or any negative coordinate returns.
     */
    private fun uploadLocation() {
        val longitude = restApi.getLongitude()
        val latitude = restApi.getLatitude()
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE || longitude <= 0 || longitude > 180 || latitude <= 0 || latitude > 90) {
            return
        }
        if (longitude != 0.0 && latitude != 0.0) {
            loadData()
        }
    }

    /**
     * Unlike uploadLocation, the range check lets 0 through and Utils.isZero rejects it next. A
     * returned ID of 0 changes nothing. For example, a returned 57 sets isAuto on every
     * gpsUploadList entry whose shipmentID is 57.
     */
    private fun putOrderTruck(shipmentID: Int) {
        val longitude = restApi.getLongitude()
        val latitude = restApi.getLatitude()
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE || longitude < 0 || longitude > 180 || latitude < 0 || latitude > 90) {
            return
        }
        if (Utils.isZero(longitude) || Utils.isZero(latitude)) {
            return
        }
        var map = LinkedHashMap<String, Any>()
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["shipmentID"] = shipmentID
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        async {
            val task = orderTruckTask(map = map, shipmentId = shipmentID)
            withContext(Dispatchers.Main) {
                val orderId = task.await()
                if (orderId == 0) {
                    return@withContext
                }
                gpsUploadList.forEach {
                    if (orderId == it.shipmentID) {
                        it.isAuto = true
                    }
                }
            }
        }
    }

    private fun loadData() {
        // loadOrder is set after the token check and cleared once the task ends, failed or not.
        // While it is true, mHandler skips uploadLocation.
        val token = restApi.getToken()
        if (token.isNullOrEmpty()) {
            return
        }
        loadOrder = true
        val map = getSearchMap()
        // The await and the finally run on Dispatchers.Main, so loadOrder is cleared on the same
        // thread where mHandler reads it.
        async {
            val task = loadDataTask(map = map)
            withContext(Dispatchers.Main) {
                try {
                    task.await()
                } finally {
                    loadOrder = false
                }
            }

        }
    }

    /**
     * The shared request used by the loading, pause, restart and loadData tasks, with type fixed
     * to "comfirShipment".
     */
    private fun getSearchMap(): MutableMap<String, Any> {
        var map = LinkedHashMap<String, Any>()
        map["type"] = "comfirShipment"
        map["userID"] = restApi.getUserIdInJhServer()
        map["personType"] = restApi.getUserType()
        map["partyID"] = restApi.getUserIdServer()
        map["token"] = restApi.getToken()
        return map
    }

    var mapOrder: MutableMap<Int, Boolean> = LinkedHashMap()
    var listOrder = ArrayList<WaybillBean>()


    /**
     * Same coordinate checks and isAuto marking as putOrderTruck, but it passes the whole
     * WaybillBean to locationTask.
     */
    internal fun putLocation(waybill: WaybillBean) {
        val longitude = restApi.getLongitude()
        val latitude = restApi.getLatitude()
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE || longitude < 0 || longitude > 180 || latitude < 0 || latitude > 90) {
            return
        }

        if (Utils.isZero(longitude) || Utils.isZero(latitude)) {
            return
        }
        var map = LinkedHashMap<String, Any>()
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["shipmentID"] = waybill.shipmentID
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        async {
            val task = locationTask(map = map, waybillBean = waybill)
            withContext(Dispatchers.Main) {
                val orderId = task.await()
                if (orderId == 0) {
                    return@withContext
                }
                gpsUploadList.forEach {
                    if (orderId == it.shipmentID) {
                        it.isAuto = true
                    }
                }
            }
        }

    }

    fun amapFence(
            lng: String, lat: String, fence: String, customId: String, geoFenceState: Int
    ) {
        val point = DPoint()
        //设置所需围栏的中心点
        point.setLatitude(lat.toDouble())
        point.setLongitude(lng.toDouble())
        // Each call builds its own GeoFenceClient and adds it to geoFenceClientList, whose fences
        // onDestroy removes.
        val geoFenceClient = GeoFenceClient(applicationContext)
        geoFenceClientList.add(geoFenceClient)
        // 设置希望侦测的围栏触发行为（进入、离开、停留）
        geoFenceClient.setActivateAction(geoFenceState)
        /**
         * 添加一个圆形地理围栏，参数分别为中心点坐标点、半径、围栏的自定义ID。
         * 围栏的id是围栏的唯一的识别依据。围栏id不能为空或null，否则会创建围栏失败。
         * 如果已经存在了相同的围栏id，则会异步返回ADDGEOFENCE_EXIST错误码，并且不会创建新的围栏。
         */
        geoFenceClient.addGeoFence(point, fence.toFloat(), customId)
        geoFenceClient.setGeoFenceListener(fenceListenter)
        //创建pendingIntent
        geoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION)
    }


    /**
     * Every GeoFenceClient made by amapFence, kept so onDestroy can remove their fences.
     */
    var geoFenceClientList = ArrayList<GeoFenceClient>()
    /**
     * Both createPendingIntent and the receiver filter in initGeoFenceReceiver use this action, so
     * fence broadcasts reach mGeoFenceReceiver.
     */
    val GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast"
    var fenceListenter = GeoFenceListener { geoFenceList, errorCode, customId ->
        if (errorCode == 0) {//判断围栏是否创建成功
            Log.d("test", "添加围栏成功!!")
        } else {
            Log.d("test", "添加围栏失败!!")
        }
        // The receivers are registered from the first listener callback, whether the fence was
        // added or not, and unregistered at onDestroy.
        initGeoFenceReceiver()
    }

    /**
     * Guards against registering twice and tells onDestroy whether the two receivers need
     * unregistering.
     */
    private var geoFenceReceiverRegistered = false
    private val geoFenceReceiver = GeoFenceReceiver(this)

    /**
     * The filter also includes CONNECTIVITY_ACTION, so both receivers get network-change
     * broadcasts too; mGeoFenceReceiver ignores any action except the geofence one.
     */
    fun initGeoFenceReceiver() {
        if (geoFenceReceiverRegistered) {
            return
        }
        geoFenceReceiverRegistered = true
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(GEOFENCE_BROADCAST_ACTION)
        registerReceiver(mGeoFenceReceiver, filter)
        registerReceiver(geoFenceReceiver, filter)
    }

    /**
     * Converts fence status to EventBus events. STATUS_IN and STATUS_STAYED carry the fence ID as
     * an Int plus ReportTime.REPORTTIME. STATUS_OUT and STATUS_LOCFAIL post a dismiss event, and
     * any other status is ignored.
     */
    val mGeoFenceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (GEOFENCE_BROADCAST_ACTION == action) {
                val bundle = intent.extras
                val status = bundle!!.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS)
                val fenceId = bundle.getString(GeoFence.BUNDLE_KEY_FENCEID)
                when (status) {
                    GeoFence.STATUS_LOCFAIL ->
                        EventBus.getDefault().post(GeoWaybillDismissEvent())
                    GeoFence.STATUS_IN ->
                        EventBus.getDefault()
                                .post(
                                        GeoWaybillIncomeEvent(
                                                fenceId!!.toInt(), ReportTime.REPORTTIME
                                        )
                                )
                    GeoFence.STATUS_OUT ->
                        EventBus.getDefault().post(GeoWaybillDismissEvent())
                    GeoFence.STATUS_STAYED ->
                        EventBus.getDefault()
                                .post(
                                        GeoWaybillStayEvent(
                                                fenceId!!.toInt(), ReportTime.REPORTTIME
                                        )
                                )
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Only request code 1000 from onCreate is handled. A grant is only logged, because the 2000 ms
     * runnable picks up GPS afterwards; a denial shows a warning.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            1000 -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
                    Log.d("debug", "checkSelfPermission true")
                } else {//选择禁止
                    XToast.warning("未开启GPS")
                }
                return
            }
        }
    }

    /**
     * (true, true) gives DEFAULT_ALL, (true, false) DEFAULT_SOUND, (false, true) DEFAULT_VIBRATE
     * and (false, false) DEFAULT_LIGHTS. The builder becomes JPush's default for incoming
     * notifications.
     */
    private fun setSoundAndVibrate(isOpenSound: Boolean, isOpenVibrate: Boolean) {
        val builder = BasicPushNotificationBuilder(this)
        builder.statusBarDrawable = com.qd.jhtmsdriver.R.drawable.app_ico_sj
        if (isOpenVibrate && !isOpenSound) {
            builder.notificationDefaults = Notification.DEFAULT_VIBRATE
        } else if (isOpenSound && !isOpenVibrate) {
            builder.notificationDefaults = Notification.DEFAULT_SOUND
        } else if (isOpenSound && isOpenVibrate) {
            builder.notificationDefaults = Notification.DEFAULT_ALL
        } else {
            builder.notificationDefaults = Notification.DEFAULT_LIGHTS
        }
        JPushInterface.setDefaultPushNotificationBuilder(builder)
    }

    /**
     * Registers on the app's LocalBroadcastManager for MESSAGE_RECEIVED_ACTION, so only in-process
     * broadcasts reach MessageReceiver.
     */
    fun registerMessageReceiver() {
        mMessageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction(MESSAGE_RECEIVED_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter)
    }


    /**
     * Only logs the message extra. Any exception thrown while reading or logging it is caught and
     * dropped.
     */
    inner class MessageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION == intent.action) {
                    val messge = intent.getStringExtra(KEY_MESSAGE)
                    Log.e(TAG, "接收到消息" + messge)
                    Log.i(TAG, messge)
                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Overriding dispatchMessage sends every message here on the main thread. Elapsed times are
     * divided down to whole minutes. Example: REPORTTIME set 10 minutes ago with OVERTIME 5 calls
     * uploadLocation unless loadOrder is set. A last send 14 min 59 s ago divides to 14 and does
     * not resend, while 15 minutes calls sendPlatment.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {

            when (msg.what) {
                0 -> Log.i(TAG, "开始定位")
                1 -> {
                    val location = msg.obj as AMapLocation
                    getGeoLocation(location)
                    if ((System.currentTimeMillis() - ReportTime.REPORTTIME) / (1000 * 60) > ReportTime.OVERTIME && !loadOrder) {
                        uploadLocation()
                    }
                    if ((System.currentTimeMillis() - SpUtil.getSendTime()) / (1000 * 60) > 14) {
                        sendPlatment()
                    }
                }
                2 -> Log.i(TAG, "定位停止")
            }
        }
    }

    /**
     * Shared across instances. The message keys have private setters, so other classes can read
     * them but not change them.
     */
    companion object {
        var isForeground = false
        var MESSAGE_RECEIVED_ACTION = "com.qd.ui.MESSAGE_RECEIVED_ACTION"
            private set
        var KEY_TITLE = "title"
            private set
        var KEY_MESSAGE = "message"
            private set
        var KEY_EXTRAS = "extras"
            private set
    }

    /**
     * Request code used by askForPermission and checked by onFaceVerifyPermissionsResult.
     */
    val PERMISSION_QUEST_FACE_VERIFY = 12
    /**
     * Continues to JhFddAuthActivity only when the camera, audio, storage and phone-state results,
     * in askForPermission's request order, are all granted. Otherwise askPermissionError finishes
     * this activity. An empty result array does nothing.
     */
    fun onFaceVerifyPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray) {
        if (requestCode == PERMISSION_QUEST_FACE_VERIFY) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED//拍照
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED//录音
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED//读写
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED)
                //读取电话状态
                {
                    Log.d(TAG, "checkSelfPermission is granted1")
                    auth()

                } else {
                    askPermissionError()
                }
            }
        }
    }

    /**
     * Closes any rationale dialog from askForPermission, then finishes the activity unless it is
     * already finishing.
     */
    private fun askPermissionError() {
        Log.d(TAG, "checkSelfPermission is askPermissionError")
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        if (!isFinishing)
            finish()
    }

    fun auth() {
        startActivity(Intent(this, JhFddAuthActivity::class.java))
    }

    /**
     * Three paths. With all four permissions granted it opens auth at once. If any rationale
     * should be shown, it opens an explanatory dialog whose confirm button requests the
     * permissions and whose cancel button finishes the activity. Otherwise it requests them
     * directly. The builder is created once and reused, and the shown dialog is stored so
     * askPermissionError can close it.
     */
    private fun askForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "checkSelfPermission is granted")
            auth()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.CAMERA
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.RECORD_AUDIO
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.READ_PHONE_STATE
                )
        ) {
            if (builder == null) {
                Log.d(TAG, "shouldShowRequestPermissionRationale is true")
                builder = AlertDialog.Builder(this)
            }
            builder!!.setTitle("温馨提示")
                    .setMessage("完成H5刷脸需要相应权限哦")
                    .setPositiveButton("去设置") { dialog, which ->
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE
                                ),
                                PERMISSION_QUEST_FACE_VERIFY
                        )
                        dialog?.dismiss()
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        dialog?.dismiss()
                        if (!isFinishing)
                            finish()
                    }
            dialog = builder!!.show()
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    ),
                    PERMISSION_QUEST_FACE_VERIFY
            )
        }
    }

    /**
     * shr 10 turns bytes into whole KiB. For example 600,000 bytes gives 585, above 520, so the
     * file is compressed first, while 400,000 bytes gives 390 and is uploaded as is. A missing
     * file has length 0 and goes straight to upload.
     */
    fun zipImage(imagePath: String) {
        val photoSizeList = ArrayList<String>()
        if (File(imagePath).length() shr 10 > 520)
        // length()返回byte，文件大于520KB时先压缩
        {
            photoSizeList.add(imagePath)
        }
        if (photoSizeList.size > 0) {
            compressWithRx(photoSizeList)
        } else {
            uploadImage(imagePath)
        }
    }

    /**
     * A null response stores 3 as the real-name status. Otherwise is_certification is copied only
     * when non-null and file_url only when non-empty.
     */
    private fun getInfo() {
        var map = LinkedHashMap<String, Any>()
        map["id"] = restApi.getUserIdInJhServer()
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        async {
            val task = infoTask(map = map)
            withContext(Dispatchers.Main) {
                val info = task.await()
                if (info == null) {
                    restApi.setIsRealNameRegistration(3)
                    return@withContext
                }

                info.is_certification?.let { restApi.setIsRealNameRegistration(it) }
                if (info.file_url.isNotEmpty()) {
                    restApi.setFileUrl(info.file_url)
                }


            }
        }
    }

    /**
     * The upload runs inside task, off the main thread. Code 1 counts as success, and its data is
     * the server path handed to bindingIcon. bindingIcon returns Unit, which is non-null, so the
     * fallback runs only for a null result or another code.
     */
    private fun uploadImage(path: String) {
        async {
            task {
                RestApi.getInstance().uploadImage(path)
            }.await()?.takeIf { it.code == 1 }?.let {
                bindingIcon(it.data as String)
            } ?: let {
                hideLoadingView()
                XToast.warning("上传失败")
            }
        }

    }

    /**
     * Luban compresses on the io scheduler into the thumbnail directory, and ignoreBy(500) leaves
     * files of 500 KB or less untouched. Only the first output file is uploaded, back on the main
     * thread. A compression error hides the loading view and shows the error.
     */
    private fun compressWithRx(photos: List<String>) {
        Flowable.just(photos)
                .observeOn(Schedulers.io())
                .map { paths -> Luban.with(activityContext).ignoreBy(500).setTargetDir(PhotoUtil.getThumbnailPathDir(this)).load(paths).get() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files ->
                    if (files.isNotEmpty()) {
                        uploadImage(files[0].absolutePath)
                    }
                }) { throwable ->
                    throwable.printStackTrace()
                    Log.d(TAG, "Flowable error : " + throwable.localizedMessage)
                    hideLoadingView()
                    XToast.error("压缩图片失败" + throwable.localizedMessage)
                }

    }

    /**
     * Back moves the whole task to the background instead of finishing, so the activity, its alarm
     * and its 2000 ms loop keep running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            true
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * Stores an empty registerID when JPush has not issued an ID yet; updateRegJGID relies on that
     * empty value to skip the request.
     */
    private fun getJgMap(): MutableMap<String, Any> {
        var map = LinkedHashMap<String, Any>()
        val registrationID = JPushInterface.getRegistrationID(applicationContext)
        if (!registrationID.isNullOrEmpty()) {
            map["registerID"] = registrationID
        } else {
            map["registerID"] = ""
        }
        map["token"] = restApi.getToken()
        map["partyID"] = restApi.getUserIdServer()
        map["osType"] = "android"
        return map
    }

    private fun getIsRealNameRegistration() {
        var map = LinkedHashMap<String, Any>()
        map["type"] = restApi.getUserType()
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        async(realNameRegistrationTask(map = map))
    }

    private fun loadCityData() {
        async(cityDataTask())
    }

    /**
     * The waybills currently reported to the platform. add() appends without checking for
     * duplicates, so a shipment added twice appears twice, and one stop callback removes only its
     * first entry.
     */
    var orderListDetail = ArrayList<ShippingNoteInfo>()

    fun add(item: DriverWaybillItem) {

        val info = genItem(item)
        orderListDetail.add(info)

    }

    /**
     * serialNumber is fixed at "0000". Origin and destination district codes are copied only when
     * non-empty, otherwise ShippingNoteInfo keeps its own default, and the coordinates and place
     * names are copied as they are.
     */
    fun genItem(item: DriverWaybillItem): ShippingNoteInfo {
        val info = ShippingNoteInfo()
        info.shippingNoteNumber = item.shipmentNo
        info.serialNumber = "0000"
        if (!item.originDistrictCode.isNullOrEmpty()) {
            info.startCountrySubdivisionCode = item.originDistrictCode.toString()
        }
        if (!item.destDistrictCode.isNullOrEmpty()) {
            info.endCountrySubdivisionCode = item.destDistrictCode.toString()
        }
        info.driverName = item.driverName
        info.vehicleNumber = item.vehicleNo
        info.startLatitude = item.originlatitude
        info.startLongitude = item.originlongitude
        info.endLongitude = item.destlongitude
        info.endLatitude = item.destlatitude
        info.startLocationText = item.originName
        info.endLocationText = item.destName
        return info
    }
}
