/*
 * Hosts the bulk-goods freight order form, where the driver fills in an order number, picks a
 * vehicle and enters a weight before submitting. The order number comes from the camera scanner,
 * from a QR code decoded from a gallery image, or from a bottom-sheet search. The scanner and the
 * gallery both return through onActivityResult into qrcodeHandler, which writes the number into
 * the form and fetches the order template into tmsmubanItem. The vehicle list is loaded
 * asynchronously by getTruckList on creation, on spinner click and on retry, and getMap later
 * resolves the chosen spinner text through mapConfig. getDefaultStyle must run before showPop
 * because the picker reads the styles it builds.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.metalab.asyncawait.async

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.qd.api.RestApi
import com.qd.api.json.ConfigItem
import com.qd.api.json.TmsmubanItem
import com.qd.api.json.TruckListItem
import com.qd.biz.rest.RestUtil
import com.qd.biz.rest.Service
import com.qd.biz.rest.TmsRespond
import com.qd.jhtmsdriver.R
import com.qd.qrcode.CustomCaptureActivity
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseFragment
import com.qd.ui.layout.RightDrawEditText
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.views.QdBetterSpinner
import com.qd.viewlibrary.SelectTruckListViewAdapter
import com.xuexiang.xqrcode.XQRCode
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.xuexiang.xui.widget.statelayout.StatefulLayout
import com.youth.xframe.utils.XKeyboardUtils
import com.youth.xframe.widget.XToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList


/**
 * 描述　　:货运订单  大宗货物模板
 */
class JhBigGodsFragment : BaseFragment(){

    private var pop: PopupWindow? = null
    /**
     * Request code for the camera scanner; onActivityResult matches the returned requestCode
     * against it to route the Intent to handleScanResult.
     */
    val REQUEST_CODE = 111
    val REQUEST_CODE_IMG = 1000
    /** 选择图片的类型*/
    private var selectImageType = -1
    /** 最大可选择图片数量*/
    private val maxSelectNum = 1
    /** 收据照片路径*/
    private val receiptPhotoPaths = java.util.ArrayList<String>()
    /** 货品照片路径*/
    private val cargoPhotoPaths = java.util.ArrayList<String>()
    /**
     * Handed to the picker as its already-selected media through getSelectLocalMediaList.
     */
    private val selectReceiptList = java.util.ArrayList<LocalMedia>()
    /**
     * These three picker styles stay null until getDefaultStyle fills them in onCreateView.
     */
    private var mPictureParameterStyle: PictureParameterStyle? = null
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    /**
     * Sent unchanged under the shipmentID key by getMap; it is 0 until something assigns it.
     */
    var shipmentID=0
    /** 车辆列表适配器 */
    private var selectTruckListViewAdapter: SelectTruckListViewAdapter? = null
    /*数据*/
    var tmsmubanItem: TmsmubanItem? = null

    var configItemList : ArrayList<ConfigItem> = arrayListOf()
    /**
     * Keyed by the text shown in vehicle_spinner; getMap uses the spinner's current text as the
     * key to find the truck_id it submits.
     */
    var mapConfig: MutableMap<String,TruckListItem> = mutableMapOf<String,TruckListItem>()

    /**
     * Wires every entry point of the form; getDefaultStyle runs here, once a Context is attached,
     * because it dereferences context with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_jh_big_gods, null)
        // The XUI theme is set up before this fragment uses XUI widgets such as the bottom sheet
        // and the status view.
        XUI.initTheme(activity)
        getDefaultStyle()
        // One adapter instance serves every search bottom sheet; showBottomSheetListDialog clears
        // it and binds it again each time it opens.
        selectTruckListViewAdapter = SelectTruckListViewAdapter(activity)
        selectTruckListViewAdapter?.setShowType(1)
        rootView.findViewById<TextView>(R.id.scan_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                //扫码
                rootView.findViewById<EditText>(R.id.order_id_et)?.setText("")
                // Clearing the template before scanning means a cancelled or failed scan leaves no
                // order data from the previous scan behind.
                tmsmubanItem = null
                // The scanner's answer comes back through onActivityResult under REQUEST_CODE.
                CustomCaptureActivity.start(this@JhBigGodsFragment, REQUEST_CODE, R.style.XQRCodeTheme_Custom)
            }
        })

        rootView.findViewById<TextView>(R.id.scan_img).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                //扫图片
                rootView.findViewById<EditText>(R.id.order_id_et)?.setText("")
                tmsmubanItem = null
                // showSelectImage opens the gallery, and onActivityResult decodes the chosen image
                // as a QR code.
                showSelectImage()
            }
        })

        rootView.findViewById<TextView>(R.id.search_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                //输入搜索
                showBottomSheetListDialog()
            }
        })
        rootView.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // showItem is passed on to loadTruckList: this click passes true, while the load
                // at creation and the retry pass false.
                getTruckList(true)
            }
        })
        getTruckList(false)

        // The status view starts in its loading state, and its retry reloads the list with
        // showItem false.
        rootView.findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        rootView.findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                getTruckList(false)
            }
        })
        // A placeholder adapter holding one empty string gives the spinner an adapter from the
        // start.
        val strings = ArrayList<String>()
        strings.add("")
        val adapter = ArrayAdapter(activity!!,
                android.R.layout.simple_dropdown_item_1line, strings)
        rootView.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
        //提交
        rootView.findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener(SubmitClickListener(this,rootView))
        return rootView
    }


    /**
     * Builds the order-search bottom sheet around the shared adapter. Typed text goes to
     * OrderNoTextWatcher along with the empty-state layout, and confirming copies the checked
     * row's name into order_id_et.
     */
    private fun showBottomSheetListDialog() {
        val dialog = BottomSheet(activity as Context)
        val mView = LayoutInflater.from(activity as Context).inflate(R.layout.jh_report_transport_capacity, null)
        mView.findViewById<LinearLayout>(R.id.confirm_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //获取当前选中的位置
                val checkedPosition = selectTruckListViewAdapter?.getCheckedPosition()

                // -1 means no row is checked; the sheet resets the adapter to this value each time
                // it opens, so confirming without a tap shows the warning.
                if (checkedPosition != -1) {
                    val truckInfo = selectTruckListViewAdapter?.getItem(checkedPosition!!)

                    // The checked item's name becomes the form's order number, and a null item
                    // clears the field.
                    getView()?.findViewById<EditText>(R.id.order_id_et)?.setText(if(truckInfo==null) null else truckInfo?.name)

                    // Closing the keyboard is wrapped so that a failure there still lets the
                    // dialog dismiss below.
                    try {
                        XKeyboardUtils.closeKeyboard(activity)
                        XKeyboardUtils.closeKeyboard(dialog)
                    } catch (e: Exception) {
                        Log.e("BaseActivity", e.localizedMessage)
                    }

                    dialog.dismiss()
                } else {
                    XToast.warning("请选择一个订单")
                }
            }
        })
        val mEditText = mView.findViewById<RightDrawEditText>(R.id.truck_no_et)
        mView.findViewById<LinearLayout>(R.id.id_lose_efficacy_time_ll).visibility = View.GONE  //到期时间
        mView.findViewById<LinearLayout>(R.id.search_title_ll).visibility = View.GONE
        val state_layout = mView.findViewById<StatefulLayout>(R.id.empty_layout)
        val mAlreadyOrderListView = mView.findViewById<ListView>(R.id.order_lv)
        selectTruckListViewAdapter?.setmCheckedPosition(-1);
        mAlreadyOrderListView?.setAdapter(selectTruckListViewAdapter)
        // Clearing the shared adapter drops rows from an earlier search. The checked position is
        // reset both before and after the clear so that no stale row counts as checked.
        selectTruckListViewAdapter?.clearAll()
        selectTruckListViewAdapter?.setmCheckedPosition(-1);
        selectTruckListViewAdapter?.notifyDataSetChanged()
        mView.findViewById<TextView>(R.id.title_text).text = "订单搜索"
        mView.findViewById<TextView>(R.id.search_title_tv).setVisibility(View.GONE)
        mEditText.setHint("请输入订单号")
        // The watcher is attached before the prefill below so that the prefilled text passes
        // through it.
        mEditText.addTextChangedListener(OrderNoTextWatcher(this@JhBigGodsFragment, state_layout))
        mView.findViewById<LinearLayout>(R.id.cancel_img_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    XKeyboardUtils.closeKeyboard(activity)
                    XKeyboardUtils.closeKeyboard(dialog)
                } catch (e: Exception) {
                    Log.e("BaseActivity", e.localizedMessage)
                }

                dialog.dismiss()
            }
        })

        dialog.setContentView(mView)
        // The sheet can be closed by back or by an outside tap as well as by the cancel control.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        //自动扫码或者输入订单号之后  弹框显示的内容
        if (!getView()?.findViewById<EditText>(R.id.order_id_et)?.getText().isNullOrEmpty()) {
            // setText on an EditText notifies its TextWatchers, so the watcher handles a scanned
            // or earlier-typed order number as soon as the sheet opens, just as if it had been
            // typed.
            mEditText.setText(getView()?.findViewById<EditText>(R.id.order_id_et)?.getText())
        }

    }

    /**
     * Gate for submission: it returns false when the order number, vehicle or weight field is
     * empty and true otherwise. It checks only for emptiness, not for format or value.
     */
    fun infoIsComplete():Boolean{

        if(getView()?.findViewById<EditText>(R.id.order_id_et)?.text.toString().isEmpty()){
            return false
        }
        if(getView()?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString().isEmpty()){
            return false
        }
        if(getView()?.findViewById<EditText>(R.id.weight_et)?.text.toString().isEmpty()){
            return false
        }
        return true
    }

    /**
     * Request parameters for looking up a shipment by its number, with type shipment plus the
     * session's token and ids from restApi.
     */
    fun getShipmentMap(shipmentNo: String):Map<String,Any>{
        val map = mutableMapOf<String,Any>()
        map["shipmentNo"] = shipmentNo
        map["type"] = "shipment"
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        return map
    }

    /**
     * Submission parameters of type bulkShipment, built from the session data, shipmentID, and the
     * form's weight and vehicle.
     */
    private fun getMap():Map<String,Any> {
        val map = mutableMapOf<String,Any>()

        try {
            map["personType"] = restApi.userType
            map["type"] = "bulkShipment"
            map["shipmentID"] = shipmentID
            map["token"] = restApi.token
            map["userID"] = restApi.userIdInJhServer
            map["partyID"] = restApi.userIdServer
            // Null or empty names are sent as empty strings because the map's values are non-null
            // Any.
            map["userName"] = if (restApi.name.isNullOrEmpty()) "" else restApi.name
            map["userTel"] = if (restApi.userName.isNullOrEmpty()) "" else restApi.userName

            map["QTY"] = getView()?.findViewById<EditText>(R.id.weight_et)?.text.toString()
            // The spinner text is the mapConfig key. If it has no entry, !! throws, the catch logs
            // the error, and the map is returned without truckID and truckName while the keys
            // added earlier stay.
            map["truckID"] = mapConfig[getView()?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString()]!!.truck_id
            map["truckName"] = getView()?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString()

        } catch (e: Exception) {
            Log.e("获取信息", e.localizedMessage)
        }

        return map


    }



    /**
     * Request parameters of type vehicleList for the driver's trucks, which fetchTruckList sends
     * through restApi.getTruckList.
     */
    private fun getTruckMap():Map<String,Any> {
        val map = mutableMapOf<String,Any>()
        map["type"] = "vehicleList"
        map["personType"] = restApi.userType
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer

        return map
    }

    /**
     * Runs loadTruckList inside an async block and passes showItem through unchanged.
     */
    fun getTruckList( showItem:Boolean){
        async {
            // 获取车辆列表后回到主线程刷新下拉框
            loadTruckList(this@JhBigGodsFragment, showItem)
        }
    }

    /** The driver's trucks, as loadTruckList awaits them. */
    fun fetchTruckList(fragment: JhBigGodsFragment): RestApi.Result = fragment.restApi.getTruckList(getTruckMap())



    /**
     * Routes two results: the scanner's by REQUEST_CODE and the picker's by
     * PictureConfig.CHOOSE_REQUEST. Any other code, or a result that is not RESULT_OK, is only
     * logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("BaseActivity", "返回值:requestCode" + requestCode.toString())
        Log.e("BaseActivity", "返回值:resultCode" + resultCode.toString())
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            handleScanResult(data!!)
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.e("path:","111")
            val images = PictureSelector.obtainMultipleResult(data)
            if (images != null && !images.isEmpty()) {
                var androidQToPath = images[0].path
                // Above P, the picker's androidQToPath replaces path as the file to decode. For
                // example, on API 29 the first image's androidQToPath is used, and on API 28 its
                // path is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    androidQToPath = images[0].androidQToPath
                }
                Log.e("path:",androidQToPath)
                // Decodes a QR code from the picked image; an empty result means no readable code
                // was found.
                var result = XQRCode.analyzeQRCode(androidQToPath)
                Log.e("qrcode:", "" + result)
                if (TextUtils.isEmpty(result)) {
                    XToast.warning("无法读取二维码")
                } else {
                    qrcodeHandler(result)
                }
            } else {
                XToast.warning("无法读取二维码信息！")
            }
        }
    }

    /**
     * Reads the scanner bundle: result_type 1 carries the text in result_data, result_type 2 shows
     * a failure toast, and any other value or a missing bundle does nothing.
     */
    private fun handleScanResult(data: Intent) {
        if (data != null) {
            val bundle = data.extras
            if (bundle != null) {
                // 1 为解析成功，2 为解析失败
                if (bundle.getInt("result_type") == 1) {
                    val result = bundle.getString("result_data")
                    qrcodeHandler(result!!)
                } else if (bundle.getInt("result_type") == 2) {
                    XToast.warning("解析二维码失败")
                }
            }
        }
    }

    /**
     * Puts the decoded text into order_id_et. For non-empty text it then fetches the order
     * template, sending the text as orderno.
     */
    private fun qrcodeHandler(result: String) {
        getView()?.findViewById<EditText>(R.id.order_id_et)?.setText(result)
        if (result.isNotEmpty()) {
            val parmMap = mutableMapOf<String, Any>()
            parmMap["orderno"] = result

            // A fresh service is built for each call against a fixed base URL.
            val mApiService = RestUtil.newInstence("http://203.0.113.10:8086").create(Service::class.java)

            // The request runs on the io scheduler and delivers on the main thread, so the toasts
            // and the tmsmubanItem assignment happen on the UI thread. Errors, completion and
            // subscription go to QrcodeErrorConsumer, QrcodeCompleteAction and
            // QrcodeStartConsumer.
            mApiService.getVehOrderTemplate(parmMap)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<TmsRespond<List<TmsmubanItem>>> { listTmsRespond ->

                        if (null == listTmsRespond) {
                            XToast.warning("获取二维码运单信息为空")
                            return@Consumer
                        }
                        // Only type S counts as success; any other type is reported as a failed
                        // call.
                        if ("S" != listTmsRespond.type) {
                            XToast.warning("获取二维码运单信息接口失败")
                            return@Consumer
                        }

                        val tmsmubanItems = listTmsRespond.zres
                        if (null != tmsmubanItems && tmsmubanItems.isNotEmpty()) {
                            // Only the first template is kept; if two are returned, the second is
                            // ignored.
                            tmsmubanItem = tmsmubanItems[0]
                            Log.d("大宗模板数据carrierid", tmsmubanItem!!.carrierid)
                            Log.d("大宗模板数据weight", tmsmubanItem!!.weight)
                            Log.d("大宗模板数据timespent", tmsmubanItem!!.timespent.toInt().toString())
                            Log.d("大宗模板数据goodscode", tmsmubanItem!!.goodscode)
                            Log.d("大宗模板数据 deliverybaseid", tmsmubanItem!!.deliverybaseid)
                            Log.d("大宗模板数据 cuscode", tmsmubanItem!!.cuscode)
                            Log.d("大宗模板数据 companycode", tmsmubanItem!!.companycode)
                            Log.d("大宗模板数据 buildingsiteid", tmsmubanItem!!.buildingsiteid)
                        } else {
                            //"无货物明细"
                            XToast.warning("获取二维码运单信息接口失败")
                        }
                    }, QrcodeErrorConsumer, QrcodeCompleteAction, QrcodeStartConsumer)
        }

    }

    /**
     * Opens the picker only when both storage permissions are already held. Otherwise it requests
     * them with request code 1 and does not open the picker in this call.
     */
    private fun showSelectImage() {
        if (PermissionChecker.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                && PermissionChecker.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                ) {

            showPop()
        } else {
            PermissionChecker.requestPermissions(activity,
                    arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 1)
        }
    }

    private fun showPop() {
        // The previously chosen media become the picker's preselection.
        val selectList = getSelectLocalMediaList()

        // Launches the gallery in single-selection mode with direct return, so one tap ends the
        // picker and the result reaches onActivityResult under PictureConfig.CHOOSE_REQUEST. The
        // crop and compression options are configured, but enableCrop and compress are both
        // switched off.
        PictureSelector.create(this@JhBigGodsFragment)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                // 主题样式设置
                .theme(R.style.picture_default_style)
                // 设置UI风格
                .isWeChatStyle(true)
                // 是否使用自定义相机
                .isUseCustomCamera(false)
                // 国际化语言
                .setLanguage(0)
                // 自定义相册样式
                .setPictureStyle(mPictureParameterStyle)
                // 自定义裁剪样式
                .setPictureCropStyle(mCropParameterStyle)
                // 自定义动画效果
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                // 图片和视频是否可同时选择
                .isWithVideoImage(true)
                // 最多可选择图片个数
                .maxSelectNum(maxSelectNum)
                // 最小选择数量
                .minSelectNum(1)
                // 最多可选择视频个数
                .maxVideoSelectNum(1)
                // 每行图片展示数量
                .imageSpanCount(4)
                // 未选择时不可返回
                .isReturnEmpty(false)
                // 屏幕方向 (5 为 SCREEN_ORIENTATION_NOSENSOR)
                .setRequestedOrientation(5)
                // 是否开启原图功能
                .isOriginalImageControl(false)
                // 单选模式
                .selectionMode(PictureConfig.SINGLE)
                // 单选时选中后直接返回
                .isSingleDirectReturn(true)
                // 是否可预览图片
                .previewImage(true)
                // 是否可预览视频
                .previewVideo(false)
                // 是否可播放音频
                .enablePreviewAudio(false)
                // 是否显示拍照按钮
                .isCamera(true)
                // 是否开启动画效果
                .isZoomAnim(true)
                // 是否启用裁剪功能
                .enableCrop(false)
                // 是否启用压缩
                .compress(false)
                .synOrAsy(true)// 同步true或异步false 压缩
                .compressQuality(80)// 图片压缩后输出质量
                // 裁剪框比例  16:9
                .withAspectRatio(16, 9)
                // 是否隐藏裁剪底部控制栏
                .hideBottomControls(true)
                // 是否显示GIF资源
                .isGif(false)
                // 裁剪框是否可拖拽
                .freeStyleCropEnabled(false)
                // 是否圆形裁剪
                .circleDimmedLayer(false)
                // 是否显示裁剪矩形边框
                .showCropFrame(false)
                // 是否显示裁剪矩形网格
                .showCropGrid(false)
                // 是否开启点击声音
                .openClickSound(false)
                // 已选择的图片
                .selectionMedia(selectList)
                .cutOutQuality(90)// 裁剪输出质量
                // 小于该值不压缩
                .minimumCompressSize(100000)
                // 回调功能
                .forResult(PictureConfig.CHOOSE_REQUEST)

    }

    /**
     * Dismisses pop and clears the reference only while it is showing; a pop that is not showing
     * keeps its reference.
     */
    private fun closePopupWindow() {
        if (pop != null) {
            if (pop!!.isShowing) {
                pop!!.dismiss()
                pop = null
            }
        }
    }

    private fun getSelectLocalMediaList(): ArrayList<LocalMedia> {
        return selectReceiptList
    }

    /**
     * Builds the gallery, crop and animation styles that showPop passes to the picker. It needs an
     * attached context because every resource color is read through context!!.
     */
    private fun getDefaultStyle() {
        mPictureParameterStyle = PictureParameterStyle()
        mPictureParameterStyle!!.isChangeStatusBarFontColor = false
        mPictureParameterStyle!!.isOpenCompletedNumStyle = false
        mPictureParameterStyle!!.isOpenCheckNumStyle = false
        mPictureParameterStyle!!.pictureStatusBarColor = Color.parseColor("#393a3e")
        mPictureParameterStyle!!.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
        mPictureParameterStyle!!.pictureTitleUpResId = R.drawable.picture_icon_arrow_up
        mPictureParameterStyle!!.pictureTitleDownResId = R.drawable.picture_icon_arrow_down
        mPictureParameterStyle!!.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
        mPictureParameterStyle!!.pictureLeftBackIcon = R.drawable.picture_icon_back
        mPictureParameterStyle!!.pictureTitleTextColor = ContextCompat.getColor(context!!, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCancelTextColor = ContextCompat.getColor(context!!, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCheckedStyle = R.drawable.picture_checkbox_selector
        mPictureParameterStyle!!.pictureBottomBgColor = ContextCompat.getColor(context!!, R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        mPictureParameterStyle!!.picturePreviewTextColor = ContextCompat.getColor(context!!, R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnPreviewTextColor = ContextCompat.getColor(context!!, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCompleteTextColor = ContextCompat.getColor(context!!, R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnCompleteTextColor = ContextCompat.getColor(context!!, R.color.picture_color_white)
        mPictureParameterStyle!!.picturePreviewBottomBgColor = ContextCompat.getColor(context!!, R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        mPictureParameterStyle!!.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
        mPictureParameterStyle!!.pictureOriginalFontColor = ContextCompat.getColor(context!!, R.color.app_color_white)
        mPictureParameterStyle!!.pictureExternalPreviewGonePreviewDelete = false
        mPictureParameterStyle!!.pictureNavBarColor = Color.parseColor("#393a3e")
        val numComplete = ContextCompat.getColor(context!!, R.color.app_color_grey)
        val statusBar = ContextCompat.getColor(context!!, R.color.app_color_grey)
        val title = Color.parseColor("#393a3e")
        val titleBg = ContextCompat.getColor(context!!, R.color.app_color_white)
        // The crop style's final flag reuses isChangeStatusBarFontColor, which is false as set
        // above.
        val cropStatusBarColorPrimaryDark = mPictureParameterStyle!!.isChangeStatusBarFontColor
        mCropParameterStyle = PictureCropParameterStyle(
                statusBar,
                numComplete,
                title,
                titleBg,
                cropStatusBarColorPrimaryDark
        )
        // The animation style keeps its defaults, with nothing customized.
        windowAnimationStyle = PictureWindowAnimationStyle()
    }



}
