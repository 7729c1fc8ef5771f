/*
 * Registers a vehicle, or shows one already registered, on a form filled from vehicle data passed
 * in the intent as MyTruckInfo and from the server's vehicle detail. onCreate picks one of three
 * modes from the intent flags: new registration, pre-filled by getInfoFromImage; editable preview;
 * or read-only preview for an authenticated vehicle, which does not attach submit. The spinners
 * are backed by choice lists that loadConfig requests. getInfoMap turns each spinner label back
 * into a server code through mapColor, mapLength, mapTruckType and emissionStandardMap, so those
 * maps must hold the shown labels before submit. Network calls run through async/await and resume
 * on the UI thread in the show methods, while one loading dialog is created lazily, reused and
 * cancelled in onDestroy.
 */
package com.qd.ui.jhdriveractivity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import co.metalab.asyncawait.async
import com.qd.api.json.ConfigItem
import com.qd.api.json.VehicleDetail
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.QdUtils
import com.qd.ui.biz.Utils
import com.qd.ui.data.MyTruckImageInfo
import com.qd.ui.datepicker.CustomDatePicker
import com.qd.ui.layout.RightDrawEditText
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.ui.views.QdBetterSpinner
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XLoadingDialog
import com.youth.xframe.widget.XToast

/**
 * Submitted values are read back from the views at submit time, so the views decide what is sent.
 * The fields only hold the mode flags, the image data, the server detail and the label-to-code
 * maps.
 */
class JhRegisterVehicleInfoActivity : BaseActivity() {

    val TAG = "JhRegisterVIA"

    /**
     * True when opened to view an existing vehicle; together with isAuth it selects one of three
     * modes in onCreate.
     */
    var isPreview: Boolean = false
    /**
     * Read from the intent only in preview mode; when true the form is made read-only and submit
     * is disabled.
     */
    var isAuth: Boolean = false
    /**
     * Sent as vehicleID when loading details; it stays 0 outside preview mode.
     */
    var tuckId: Int = 0

    val IDLOSEEFFICACYDATE = 1

    /**
     * Vehicle data from the MyTruckInfo extra. It supplies form defaults and most submitted fields
     * that have no view, such as vin, engine number and picture paths.
     */
    var myInfo: MyTruckImageInfo? = null

    private var timerPicker: CustomDatePicker? = null

    /**
     * Chosen expiry date in milliseconds; 0 means nothing has been picked yet, and showTimer then
     * opens at the current time.
     */
    private var idLoseEfficacyTimestamp = 0L
    private var idcardExpDate = ""

    /**
     * Server vehicle detail read by setInfoFromServerInfo; while it is null, that method only
     * switches field states and fills nothing.
     */
    var data: VehicleDetail? = null
    var xLoadingDialog: XLoadingDialog? = null
    /**
     * Maps the plate colour label to its server code, sent as truckNoColor; getInfoMap requires
     * each label shown in the spinner to be a key here.
     */
    var mapColor: Map<String, String> = mutableMapOf()
    /**
     * Maps the body length label to its code, sent as reg_length.
     */
    var mapLength: Map<String, String> = mutableMapOf()
    /**
     * Maps the truck type label to an integer id, sent as truckTypeName.
     */
    var mapTruckType: Map<String, Int> = mutableMapOf()
    /**
     * Maps the label to a ConfigItem; only that item's value is submitted as emission_standard.
     */
    var emissionStandardMap: Map<String, ConfigItem> = mutableMapOf() //排放标准

    /**
     * Order matters: the layout must be set before any findViewById call. The MyTruckInfo extra is
     * read before any mode runs, because getInfoFromImage and getInfoMap use myInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        XUI.initTheme(this)

        //主题设定
        StatusBarUtil.setStatusBarColor(
            getContentActivity(), resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(getContentActivity())

        // A swipe back closes the activity; this registration is removed again in onDestroy.
        SlideBack.with(getContentActivity()).haveScroll(true).callBack(object : SlideBackCallBack {
            override fun onSlideBack() {

                finish()
            }
        }).register()
        setContentView(R.layout.activity_jh_register_vehicle_info)
        // The non-null cast means the caller must pass a MyTruckInfo extra.
        myInfo = intent.getSerializableExtra("MyTruckInfo") as MyTruckImageInfo

        // Any failure while reading the flags falls back to new-registration mode, and tuckId then
        // keeps its default of 0.
        try {
            isPreview = intent.getBooleanExtra("isPreview", false)
            if (isPreview) {
                isAuth = intent.getBooleanExtra("isAuth", false)
                tuckId = intent.getIntExtra("tuckId", 0)
            }
        } catch (e: Exception) {
            isPreview = false
            isAuth = false
            Log.e(TAG, e.localizedMessage)
        }

        // The status view starts in its loading state. Retry repeats whichever load the mode
        // started with: vehicle details in preview, choice lists otherwise.
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener {
            if (isPreview) {
                loadVehicleInfo()
            } else {
                loadConfig()
            }
        }
        // Click listeners for submit and the date field are attached in new-registration mode and
        // in the editable preview, which also loads the choices that submit translates. The
        // authenticated preview does not set up the date picker.
        if (isPreview && isAuth) {
            // Read-only mode fetches only the server detail: no choices, no date picker and no
            // submit listener.
            loadVehicleInfo()
        } else if (isPreview && !isAuth) {
            setOnClickLister()
            loadConfig()
            initTimerPicker()
            loadVehicleInfo()
        } else {
            setOnClickLister()
            loadConfig()
            initTimerPicker()
            // New registration fills the form from image data alone; no server detail is
            // requested.
            getInfoFromImage()
        }
    }

    /**
     * Builds the detail request from the type vehiclePic, the vehicle id and the session identity
     * taken from restApi. Example: a preview opened with tuckId 42 sends vehicleID 42.
     */
    private fun getLoadVehicleMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf<String, Any>()
        map["type"] = "vehiclePic"
        map["personType"] = restApi.userType
        map["vehicleID"] = tuckId //车辆id
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer

        map["partyID"] = restApi.userIdServer

        return map
    }

    /**
     * The request runs inside await, off the main thread; showVehicle then receives the response
     * back on the UI thread.
     */
    private fun loadVehicleInfo() {
        val map = getLoadVehicleMap()
        async {
            val loadRsp = await {
                loadVehicleInfoRequest(map)
            }
            showVehicle(loadRsp)

        }
    }

    /**
     * Works in two passes. First it switches each field between an editable spinner and a
     * read-only text twin according to isAuth. Then it fills the visible variant from data and,
     * when not authenticated, also from myInfo. Only the visible variant of each pair is filled,
     * and getInfoMap reads the spinners.
     */
    fun setInfoFromServerInfo() {
        if (!isAuth) {
            findViewById<EditText>(R.id.name_et).isEnabled = true
            findViewById<EditText>(R.id.quasi_driving_color_et).isEnabled = false //准驾车辆
            findViewById<EditText>(R.id.quasi_driving_color_et).visibility =
                View.GONE //准驾车辆
            findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).visibility =
                View.VISIBLE //准驾车辆
            findViewById<EditText>(R.id.truck_length_et).isEnabled = false //厢长

            findViewById<EditText>(R.id.truck_length_et).visibility = View.GONE //厢长
            findViewById<QdBetterSpinner>(R.id.truck_length_spinner).visibility =
                View.VISIBLE //厢长

            findViewById<EditText>(R.id.truck_type_et).isEnabled = false //车型
            findViewById<EditText>(R.id.truck_type_et).visibility = View.GONE //车型
            findViewById<QdBetterSpinner>(R.id.truck_type_spinner).visibility =
                View.VISIBLE //车型
            findViewById<EditText>(R.id.id_number_et).isEnabled = true //经营人
            findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).isEnabled =
                true //有效期

            findViewById<EditText>(R.id.truck_type_et).isEnabled = false //车型
            findViewById<EditText>(R.id.truck_emission_et).visibility =
                View.GONE //排放标准
            findViewById<QdBetterSpinner>(R.id.truck_emission_spinner).visibility =
                View.VISIBLE //排放标准
            findViewById<EditText>(R.id.id_trailer_platenumber).isEnabled = true //挂车车牌号码
        } else {
            findViewById<EditText>(R.id.name_et).isEnabled = false
            findViewById<EditText>(R.id.quasi_driving_color_et).isEnabled = false //准驾车辆
            findViewById<EditText>(R.id.quasi_driving_color_et).visibility =
                View.VISIBLE //准驾车辆
            findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).visibility =
                View.GONE //准驾车辆
            findViewById<EditText>(R.id.truck_length_et).isEnabled = false //厢长
            findViewById<EditText>(R.id.truck_length_et).visibility =
                View.VISIBLE //厢长
            findViewById<QdBetterSpinner>(R.id.truck_length_spinner).visibility =
                View.GONE //厢长
            findViewById<EditText>(R.id.truck_type_et).isEnabled = false //车型
            findViewById<EditText>(R.id.truck_type_et).visibility =
                View.VISIBLE //车型
            findViewById<QdBetterSpinner>(R.id.truck_type_spinner).visibility =
                View.GONE //车型
            findViewById<EditText>(R.id.id_number_et).isEnabled = false //经营人

            findViewById<EditText>(R.id.truck_type_et).isEnabled = false //车型
            findViewById<EditText>(R.id.truck_emission_et).visibility =
                View.VISIBLE //排放标准
            findViewById<QdBetterSpinner>(R.id.truck_emission_spinner).visibility =
                View.GONE //排放标准

            findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).isEnabled =
                false //有效期

            findViewById<TextView>(R.id.submit_tv).isEnabled = false
            findViewById<TextView>(R.id.submit_tv)
                .setBackgroundResource(R.drawable.jh_login_btn_bg_gray)

            findViewById<EditText>(R.id.id_trailer_platenumber).isEnabled = false //挂车车牌号码
        }

        // The authenticated fill copies server values straight into the read-only fields and
        // ignores myInfo.
        if (isAuth) {
            if (data != null) {
                findViewById<EditText>(R.id.name_et).setText(data?.vehicleNo)
                findViewById<EditText>(R.id.id_number_et)
                    .setText(data?.ownerName) //经营人
                findViewById<EditText>(R.id.quasi_driving_color_et)
                    .setText(data?.truckNoColorName) //准驾车辆 颜色
                findViewById<EditText>(R.id.truck_length_et)
                    .setText(data?.reg_lengthName) //厢长
                findViewById<EditText>(R.id.truck_type_et)
                    .setText(data?.truckTypeName_name) //车型
                findViewById<EditText>(R.id.id_trailer_platenumber)
                    .setText(data?.trailerPlatenumber) //挂车车牌号码
                findViewById<EditText>(R.id.etQuality3)
                    .setText(data?.quality3) //总质量
                findViewById<EditText>(R.id.etQuality2)
                    .setText(data?.quality2) //载质量

                if (!data?.ownerNature.isNullOrEmpty()) { //经营模式
                    // Server code 10 checks rbOwnerNature2, and any other non-empty code checks
                    // rbOwnerNature1. getInfoMap maps these back to 10 and 20, so an unknown code
                    // such as 30 is resubmitted as 20.
                    if ("10" == data?.ownerNature) {
                        findViewById<RadioButton>(R.id.rbOwnerNature2).isChecked =
                            true
                        findViewById<RadioButton>(R.id.rbOwnerNature1).isChecked =
                            false
                    } else {
                        findViewById<RadioButton>(R.id.rbOwnerNature1).isChecked =
                            true
                        findViewById<RadioButton>(R.id.rbOwnerNature2).isChecked =
                            false
                    }
                }

                // Server dates use dashes and are shown with each dash turned into a slash;
                // getInfoMap reverses this when sending.
                if (!data?.driveCertificateEnd.isNullOrEmpty()) {
                    findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
                        .setText(data?.driveCertificateEnd!!.replace("-", "/"))
                }

                // The literal text null from the server is treated as no value and left out.
                if (!data?.emission_standardname.isNullOrEmpty()) {
                    if (data?.emission_standardname != "null") {
                        findViewById<EditText>(R.id.truck_emission_et).setText(data?.emission_standardname)
                    }
                }
            }
        } else {

            // The editable fill runs only when server data exists, and image values take priority.
            // For the payload mass, approved_load wins and traction_mass is only a fallback.
            data?.let { data ->
                val myInfo = this.myInfo
                if (myInfo != null) {
                    if (!myInfo.vehicleNo.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.name_et).setText(myInfo.vehicleNo)
                    }

                    if (!myInfo.ownerName.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.id_number_et)
                            .setText(myInfo.ownerName) //经营人
                    }

                    if (!myInfo.trailerPlatenumber.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.id_trailer_platenumber)
                            .setText(myInfo.trailerPlatenumber) //挂车车牌号码
                    }

                    if (!myInfo.gross_mass.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etQuality3)
                            .setText(myInfo.gross_mass) //总质量
                    }

                    if (!myInfo.approved_load.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etQuality2)
                            .setText(myInfo.approved_load) //载质量
                    } else {
                        // With no approved load in the image data, the traction mass fills the
                        // payload field instead.
                        if (!myInfo.traction_mass.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.etQuality2)
                                .setText(myInfo.traction_mass) //载质量
                        }
                    }
                } else {
                    // Without image data the masses come from the server, and the blank-only
                    // checks below then skip them.
                    if (!data.quality3.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etQuality3)
                            .setText(data.quality3) //总质量
                    }
                    if (!data.quality2.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etQuality2)
                            .setText(data.quality2) //载质量
                    }
                }

                // The server's values only fill fields that are still empty, so image values set
                // above are kept.
                if (findViewById<EditText>(R.id.name_et).text.isEmpty())
                    findViewById<EditText>(R.id.name_et).setText(data.vehicleNo)
                if (findViewById<EditText>(R.id.id_number_et).text.isEmpty())
                    findViewById<EditText>(R.id.id_number_et).setText(data.ownerName) //经营人
                if (findViewById<EditText>(R.id.id_trailer_platenumber).text.isEmpty())
                    findViewById<EditText>(R.id.id_trailer_platenumber).setText(data.trailerPlatenumber) //挂车车牌号码
                if (!data?.quality3.isNullOrEmpty()) {
                    if (findViewById<EditText>(R.id.etQuality3)
                            .text.toString().isEmpty()
                    )
                        findViewById<EditText>(R.id.etQuality3)
                            .setText(data?.quality3) //总质量
                }
                if (!data?.quality2.isNullOrEmpty()) {
                    if (findViewById<EditText>(R.id.etQuality2)
                            .text.toString().isEmpty()
                    )
                        findViewById<EditText>(R.id.etQuality2)
                            .setText(data?.quality2) //载质量
                }
                // Spinner labels come only from the server, because the image data has no such
                // labels. Each label must match a key of its map for submit to translate it.
                findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner)
                    .setText(data?.truckNoColorName) //准驾车辆 颜色
                if (!data?.emission_standardname.isNullOrEmpty()) {
                    if (data?.emission_standardname != "null") {
                        findViewById<QdBetterSpinner>(R.id.truck_emission_spinner)
                            .setText(data?.emission_standardname)
                    }
                }

                findViewById<QdBetterSpinner>(R.id.truck_length_spinner)
                    .setText(data?.reg_lengthName) //厢长
                findViewById<QdBetterSpinner>(R.id.truck_type_spinner)
                    .setText(data?.truckTypeName_name) //车型

                if (!data?.driveCertificateEnd.isNullOrEmpty()) {
                    findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
                        .setText(data?.driveCertificateEnd!!.replace("-", "/")) //有效期
                }
                if (!data?.ownerNature.isNullOrEmpty()) {
                    if ("10" == data?.ownerNature) {
                        findViewById<RadioButton>(R.id.rbOwnerNature2).isChecked =
                            true
                        findViewById<RadioButton>(R.id.rbOwnerNature1).isChecked =
                            false
                    } else {
                        findViewById<RadioButton>(R.id.rbOwnerNature1).isChecked =
                            true
                        findViewById<RadioButton>(R.id.rbOwnerNature2).isChecked =
                            false
                    }
                }
            }
        }
    }

    /**
     * The title bar is set up once onCreate has set the layout.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        mTitleBar.setTitleName("车辆注册")
        mTitleBar.showLastStep()
    }

    /**
     * The picker callback calls this. It stores the raw timestamp so the picker can reopen on it,
     * and shows the date through QdUtils.transToChString; getInfoMap later sends that text with
     * slashes turned into dashes.
     */
    fun setTime(timestamp: Long) {
        idLoseEfficacyTimestamp = timestamp
        idcardExpDate = Utils.getDate(idLoseEfficacyTimestamp)
        findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
            .setText(QdUtils.transToChString(timestamp))
    }

    /**
     * Builds the expiry picker once per activity. It must exist before showTimer runs, which is
     * why onCreate calls this in both editable modes.
     */
    private fun initTimerPicker() {
        val beginTime = QdUtils.transToString(835201000)
        // The end bound is now plus 50 years of 365 days. 365*50*24*3600 = 1,576,800,000 still
        // fits in an Int, and the trailing 1000L makes the result a Long of 1,576,800,000,000 ms.
        val endTime = QdUtils.transToString(System.currentTimeMillis() + 365 * 50 * 24 * 3600 * 1000L)
        timerPicker = CustomDatePicker(getContentActivity(), object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                setTime(timestamp)
            }
        }, beginTime, endTime)
        // 允许点击屏幕或物理返回键关闭
        timerPicker?.setCancelable(true)
        // 显示时和分
        timerPicker?.setCanShowPreciseTime(true)
        // 不允许循环滚动
        timerPicker?.setScrollLoop(false)
        // 允许滚动动画
        timerPicker?.setCanShowAnim(true)
        timerPicker?.onlyShowYearMonthDay()
    }

    /**
     * A dialog that is still showing is cancelled so it is not left attached to a finished
     * activity. Swipe-back is then unregistered, all before super.onDestroy.
     */
    override fun onDestroy() {
        if (xLoadingDialog != null) {
            if (xLoadingDialog!!.isShowing) {
                xLoadingDialog?.cancel()
            }
        }
        xLoadingDialog = null
        SlideBack.unregister(getContentActivity())

        super.onDestroy()
    }

    /**
     * Uses the same pattern as loadVehicleInfo: the request runs inside await, and showChoices
     * receives the response on the UI thread.
     */
    fun loadConfig() {
        async {
            val userUploadRsp = await {
                loadConfigRequest()
            }
            showChoices(userUploadRsp)
        }
    }

    /**
     * Opens the picker on the last picked date, or on the current time while
     * idLoseEfficacyTimestamp is still 0.
     */
    private fun showTimer() {
        val now = System.currentTimeMillis()
        val start = Utils.getYMDHMDate(now)

        if (idLoseEfficacyTimestamp != 0L) {
            val end = Utils.getYMDHMDate(idLoseEfficacyTimestamp)
            timerPicker?.show(end)
        } else {
            timerPicker?.show(start)
        }

    }

    /**
     * Checks seven fields in order and stops at the first empty one: plate, owner, plate colour,
     * length, type, gross mass and payload mass. Emission standard, expiry date, trailer plate and
     * owner nature are not required here.
     */
    fun infoIsComplete(): Boolean {
        // 车牌号码，所有人，准驾车型，车长，车型
        if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()) { //车牌号码
            return false
        }
        if (findViewById<EditText>(R.id.id_number_et).text.toString()
                .isEmpty()
        ) { //经营人
            return false
        }
        if (findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString()
                .isEmpty()
        ) { //准驾车辆 颜色
            return false
        }
        if (findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString()
                .isEmpty()
        ) { //厢长
            return false
        }

        if (findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString()
                .isEmpty()
        ) { //车型
            return false
        }

        if (findViewById<EditText>(R.id.etQuality3).text.toString()
                .isEmpty()
        ) { //总质量
            return false
        }

        // The payload mass field decides the result: true only when it is filled as well.
        return findViewById<EditText>(R.id.etQuality2).text.toString()
            .isNotEmpty()

    }

    /**
     * Fills only the fields whose image value is non-empty, so a blank value never clears what is
     * already there.
     */
    fun getInfoFromImage() {

        val myInfo = this.myInfo
        if (myInfo != null) {
            if (!myInfo.vehicleNo.isNullOrEmpty()) {
                findViewById<EditText>(R.id.name_et).setText(myInfo.vehicleNo)
            }

            if (!myInfo.ownerName.isNullOrEmpty()) {
                findViewById<EditText>(R.id.id_number_et)
                    .setText(myInfo.ownerName) //经营人
            }
            if (!myInfo.gross_mass.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etQuality3)
                    .setText(myInfo.gross_mass) //总质量
            }
            if (!myInfo.approved_load.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etQuality2)
                    .setText(myInfo.approved_load) //载质量
            } else {
                if (!myInfo.traction_mass.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etQuality2)
                        .setText(myInfo.traction_mass) //载质量
                }
            }
        }
    }

    /**
     * Builds the submit payload from the visible fields and myInfo. Values are mixed: most are
     * strings, quality4 and quality1 may be Int, and truckTypeName is an Int from mapTruckType.
     * Most optional fields are sent as empty strings. quality5, ownerName, ownerNature, the size
     * fields and the picture keys may instead be absent.
     */
    fun getInfoMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf<String, Any>()
        map["type"] = "truck"
        map["personType"] = restApi.userType
        map["vehicleNo"] = findViewById<EditText>(R.id.name_et).text.toString()
        // Key presence matters here: updateMyInfo rejects the submit when quality5 is missing or
        // empty.
        if (myInfo?.quality5 != null)
            map["quality5"] = myInfo?.quality5!!

        // Each spinner label is translated through its map, so it must be one of the loaded
        // choices; an empty spinner sends an empty string.
        if (findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString()
                .isNotEmpty()
        )
            map["truckNoColor"] =
                mapColor[findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString()]!!
        else
            map["truckNoColor"] = ""

        if (findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString()
                .isNotEmpty()
        )
            map["truckTypeName"] =
                mapTruckType[findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString()]!!
        else
            map["truckTypeName"] = ""

        if (!myInfo?.vin.isNullOrEmpty())
            map["vehicle_number"] = myInfo?.vin.toString()
        else
            map["vehicle_number"] = ""

        if (!myInfo?.engine_num.isNullOrEmpty())
            map["engine_num"] = myInfo?.engine_num.toString()
        else
            map["engine_num"] = ""

        // The server path of the inspection page is sent as validity_pic; updateMyInfo refuses to
        // submit while it is empty.
        if (!myInfo?.idBack2PathInServer.isNullOrEmpty())
            map["validity_pic"] = myInfo?.idBack2PathInServer.toString()
        else
            map["validity_pic"] = ""

        if (!myInfo?.use_character.isNullOrEmpty())
            map["use_character"] = myInfo?.use_character.toString()
        else
            map["use_character"] = ""

        // Utils parses the date and formats it again, then slashes become dashes. Any parse
        // failure sends an empty string instead of stopping the submit.
        if (!myInfo?.issue_date.isNullOrEmpty()) {
            try {
                var value = Utils.converToString(Utils.converToDate(myInfo?.issue_date.toString()))
                map["issue_date"] = value.replace("/", "-")
            } catch (e: Exception) {
                map["issue_date"] = ""
            }
        } else {
            map["issue_date"] = ""
        }
        if (!myInfo?.register_date.isNullOrEmpty()) {
            try {
                var value =
                    Utils.converToString(Utils.converToDate(myInfo?.register_date.toString()))
                map["register_date"] = value.replace("/", "-")
            } catch (e: Exception) {
                map["register_date"] = ""
            }
        } else {
            map["register_date"] = ""
        }

        if (!myInfo?.model.isNullOrEmpty())
            map["brand"] = myInfo?.model.toString()
        else
            map["brand"] = ""
        if (!myInfo?.energy_type.isNullOrEmpty())
            map["energy_type"] = myInfo?.energy_type.toString()
        else
            map["energy_type"] = ""

        if (!myInfo?.file_no.isNullOrEmpty())
            map["file_no"] = myInfo?.file_no.toString()
        else
            map["file_no"] = ""

        // Strips kg or KG and parses an Int: 1500kg gives 1500. A value such as 1.5t fails toInt
        // and is sent as an empty string.
        if (!myInfo?.traction_mass.isNullOrEmpty()) {
            try {
                map["quality4"] =
                    myInfo?.traction_mass!!.replace("kg", "").replace("KG", "").toInt()
            } catch (e: Exception) {
                map["quality4"] = ""
            }
        } else {
            map["quality4"] = ""
        }

        if (findViewById<EditText>(R.id.etQuality3).text.toString().isNotEmpty()
        ) {
            map["quality3"] =
                findViewById<EditText>(R.id.etQuality3).text.toString()
        } else {
            map["quality3"] = ""
        }
        if (findViewById<EditText>(R.id.etQuality2).text.toString().isNotEmpty()
        ) {
            map["quality2"] =
                findViewById<EditText>(R.id.etQuality2).text.toString()
        } else {
            map["quality2"] = ""
        }
        // rbOwnerNature1 sends 20 and rbOwnerNature2 sends 10. If neither is checked, no
        // ownerNature key is sent; if both were checked, 10 wins because it is written last.
        if (findViewById<RadioButton>(R.id.rbOwnerNature1).isChecked == true) {
            map["ownerNature"] = "20"
        }

        if (findViewById<RadioButton>(R.id.rbOwnerNature2).isChecked == true) {
            map["ownerNature"] = "10"
        }
        if (!myInfo?.unladen_mass.isNullOrEmpty()) {
            try {
                map["quality1"] =
                    myInfo?.unladen_mass!!.replace("kg", "").replace("KG", "").toInt()
            } catch (e: Exception) {
                map["quality1"] = ""
            }
        } else {
            map["quality1"] = ""
        }

        // Splits a size string of the form length x width x height: 4200x1800x2000mm gives 4200,
        // 1800 and 2000 once mm is stripped from the last part. Lowercase x is tried first, so the
        // mixed form 4200X1800x2000 splits into two parts and all three values are sent empty. A
        // string with neither separator, or an empty reg_length, adds no size keys.
        if (!myInfo?.reg_length.isNullOrEmpty()) {
            var mylength = myInfo?.reg_length!!
            if (mylength.contains("x")) {
                if (mylength.split("x").size == 3) {
                    val list = mylength.split("x")
                    var long = list[0]
                    var width = list[1]
                    var height = list[2]
                    if (height.contains("mm") or height.contains("MM")) {
                        height = height.replace("mm", "").replace("MM", "")
                    }

                    // Each part is kept only if Utils.isNumeric accepts it; only the last part has
                    // its mm unit removed beforehand.
                    long = if (Utils.isNumeric(long)) long else ""
                    width = if (Utils.isNumeric(width)) width else ""
                    height = if (Utils.isNumeric(height)) height else ""

                    map["length"] = long
                    map["width"] = width
                    map["height"] = height
                } else {
                    map["length"] = ""
                    map["width"] = ""
                    map["height"] = ""
                }

            } else if (mylength.contains("X")) {
                if (mylength.split("X").size == 3) {
                    val list = mylength.split("X")

                    var long = list[0]

                    var width = list[1]
                    var height = list[2]

                    if (height.contains("mm") or height.contains("MM")) {
                        height = height.replace("mm", "").replace("MM", "")
                    }

                    long = if (Utils.isNumeric(long)) long else ""
                    width = if (Utils.isNumeric(width)) width else ""
                    height = if (Utils.isNumeric(height)) height else ""

                    map["length"] = long
                    map["width"] = width
                    map["height"] = height
                } else {
                    map["length"] = ""
                    map["width"] = ""
                    map["height"] = ""
                }
            }
        }

        // The body-length spinner is sent as the reg_length code, separately from the sizes parsed
        // above.
        if (findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString()
                .isNotEmpty()
        )
            map["reg_length"] =
                mapLength[findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString()]!!
        else
            map["reg_length"] = ""

        if (findViewById<QdBetterSpinner>(R.id.truck_emission_spinner).text.toString()
                .isNotEmpty()
        )
            map["emission_standard"] =
                emissionStandardMap[findViewById<QdBetterSpinner>(R.id.truck_emission_spinner).text.toString()]!!.value
        else
            map["emission_standard"] = ""

        // Always sent, even when empty, so a date shown from the server goes back in its dashed
        // form.
        map["driveCertificateEnd"] =
            findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).text.toString()
                .replace("/", "-") //有效期
        if (findViewById<EditText>(R.id.id_number_et).text.toString()
                .isNotEmpty()
        ) {
            map["ownerName"] =
                findViewById<EditText>(R.id.id_number_et).text.toString() //经营人
        }

        // Picture references are copied only when present.
        if (myInfo?.driveCertificatePic1 != null)
            map["driveCertificatePic1"] = myInfo?.driveCertificatePic1!!

        if (myInfo?.driveCertificatePic2 != null)
            map["driveCertificatePic2"] = myInfo?.driveCertificatePic2!!

        if (!myInfo?.operationCertificatePic.isNullOrEmpty())
            map["operationCertificatePic"] = myInfo?.operationCertificatePic!!

        if (!myInfo?.operationCertificatePicBack.isNullOrEmpty())
            map["operationCertificatePicBack"] = myInfo?.operationCertificatePicBack!!

        if (myInfo?.truck_pic != null)
            map["truck_pic"] = myInfo?.truck_pic!!

        map["trailerPlatenumber"] =
            findViewById<EditText>(R.id.id_trailer_platenumber).text.toString()

        map["userID"] = restApi.userIdInJhServer
        map["token"] = restApi.token

        map["partyID"] = restApi.userIdServer

        return map
    }

    /**
     * Order of checks: completeness is checked before the dialog appears. Then the payload is
     * built and its image-derived fields are checked. Each failure cancels the dialog and shows a
     * warning without calling the server.
     */
    fun updateMyInfo() {

        if (!infoIsComplete()) {
            XToast.warning("信息不完整，无法提交")
            return
        }

        // The dialog is created once and reused across submits; onDestroy cancels it.
        if (xLoadingDialog == null) {
            xLoadingDialog = XLoadingDialog(getActivityContext() as Context)
            xLoadingDialog?.setMessage("提交中")
            xLoadingDialog?.setCanceled(false)
        }
        xLoadingDialog?.show()

        val map: Map<String, Any> = getInfoMap()

        // quality5 is in the map only when myInfo had it, so both a missing key and an empty value
        // stop the submit.
        if (map["quality5"] == null) {
            xLoadingDialog!!.cancel()
            XToast.warning("选择车辆总质量出错，请重新选择")
            return
        } else {
            var quality5 = map["quality5"].toString()
            if (quality5.isEmpty()) {
                xLoadingDialog!!.cancel()
                XToast.warning("选择车辆总质量出错，请重新选择")
                return
            }
        }

        // Stops when no inspection page path came with the image data.
        if (map["validity_pic"] == null) {
            xLoadingDialog!!.cancel()
            XToast.warning("检验有效期页为空，请重新上传")
            return
        } else {
            var validity_pic = map["validity_pic"].toString()
            if (validity_pic.isEmpty()) {
                xLoadingDialog!!.cancel()
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }

        }

        if (map["validity_pic"] == null) {
            xLoadingDialog!!.cancel()
            XToast.warning("检验有效期页为空，请重新上传")
            return
        } else {
            var validity_pic = map["validity_pic"].toString()
            if (validity_pic.isEmpty()) {
                xLoadingDialog!!.cancel()
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }
        }

        // The request runs off the main thread, and showSubmitOutcome receives the response on the
        // UI thread. This method does not cancel the dialog on this path.
        async {
            val userUploadRsp = await {
                updateMyInfoRequest(map)
            }
            showSubmitOutcome(userUploadRsp)
        }
    }

    /**
     * Submit and the date field each get an OnMultiClickListener, with 800 and 200 passed
     * respectively.
     */
    fun setOnClickLister() {
        findViewById<TextView>(R.id.submit_tv)
            .setOnClickListener(object : OnMultiClickListener(800) {
                override fun onMultiClick(v: View) {
                    updateMyInfo()
                }
            })

        findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
            .setOnClickListener(object : OnMultiClickListener(200) {
                override fun onMultiClick(v: View) {
                    showTimer()
                }
            })
    }

    /**
     * Both accessors return this activity; the dialog constructor gets it cast to Context.
     */
    fun getActivityContext(): JhRegisterVehicleInfoActivity {
        return getContentActivity()
    }

    fun getContentActivity(): JhRegisterVehicleInfoActivity {
        return this
    }
}
