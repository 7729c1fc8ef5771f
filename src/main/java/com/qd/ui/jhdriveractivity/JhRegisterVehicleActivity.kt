/*
 * Runs the first step of registering or editing a vehicle: it collects photos of the vehicle
 * licence sides, the road transport certificate and the vehicle, and bundles them with recognised
 * licence data for the next screen. onCreate picks a mode from the isPreview extra. Preview loads
 * an existing vehicle by tuckId and fills the screen through showImages and loadOnServerInfo,
 * while the new mode loads the weight-class configuration. A placeholder tap stores a slot code in
 * selectImageType and opens the source popup; the picker result then passes through zipImage,
 * optional Luban compression and uploadImage, and phraseImage uses the same code to store the
 * server path, run licence recognition for the front and back sides and show the thumbnail. Each
 * slot keeps a display path, which isCompleteImages checks, and a server path, which getMyTruckIno
 * reads on submit.
 */
package com.qd.ui.jhdriveractivity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.metalab.asyncawait.async

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.PictureFileUtils
import com.previewlibrary.GPreviewBuilder
import com.qd.api.RestApi
import com.qd.api.json.DrivingLicenseBackInfo
import com.qd.api.json.DrivingLicenseFrontInfo
import com.qd.api.json.VehicleDetail
import com.qd.jhtmsdriver.R
import com.qd.jhtmsdriver.SpUtil
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.QdUtils
import com.qd.ui.biz.Utils
import com.qd.ui.data.MyTruckImageInfo
import com.qd.ui.data.UserViewInfo
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.ui.views.QdBetterSpinner
import com.qd.viewlibrary.GlideUtils
import com.qd.viewlibrary.PhotoUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.utils.StatusBarUtils
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.common.XActivityStack
import com.youth.xframe.widget.XLoadingDialog
import com.youth.xframe.widget.XToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import top.zibin.luban.Luban

/**
 * Serves one photo slot at a time: maxSelectNum is 1 for both picker modes, and every step after
 * the picker works on the slot named by selectImageType.
 */
class JhRegisterVehicleActivity : BaseActivity() {
    /**
     * Picker theme objects built by getDefaultStyle and handed to PictureSelector in showPop. They
     * stay null until getDefaultStyle runs, and onCreate calls it in both modes before any tap can
     * open the popup.
     */
    private var mPictureParameterStyle: PictureParameterStyle? = null
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    val TAG = "JhRegisterVA"
    /**
     * Slot codes. A tap stores one of these in selectImageType or previewImageType. Later steps
     * branch on the code to pick the path fields, the ImageView set, the sample picture in showPop
     * and, for the licence front and back, the recognition request.
     */
    val IDFRONT = 0x01
    val IDBACK = 0x02

    val DRIVERLICENSEFRONT = 0x03
    val DRIVERLICENSEBACK = 0x04

    val QUALIFICATIONCERTIFICATE = 0x05

    val IDBACK2 = 0x06

    val DRIVERLICENSEFRONT_BACK = 0x07

    /**
     * Bottom sheet opened by showPop. Each call replaces it with a new PopupWindow, and
     * closePopupWindow dismisses and clears it only while it is showing.
     */
    private var pop: PopupWindow? = null
    private val maxSelectNum: Int = 1
    /**
     * Display path per slot: a local file path after picking, or a full download URL when
     * showImages loads an existing vehicle. An empty string means the slot is empty;
     * isCompleteImages, the delete handlers and the preview handlers all test for that.
     */
    private var idFrontPath: String = ""
    private var idBackPath: String = ""
    private var idBack2Path: String = ""
    private var driverLicenseFrontPath: String = ""
    private var qualificationFrontPath: String = ""
    private var driverLicenseFrontPathBack: String = ""
    private var isPreview: Boolean = false
    /**
     * Server path per slot, kept exactly as the upload returned it or as the vehicle record stores
     * it. getMyTruckIno reads only these, and the server preview handlers rebuild a download URL
     * from the text after the last '='.
     */
    private var idFrontPathInServer: String = ""
    private var idBackPathInServer: String = ""
    private var idBack2PathInServer: String = ""
    private var driverLicenseFrontPathInServer: String = ""
    private var qualificationFrontPathInServer: String = ""
    private var driverLicenseFrontPathInServerBack: String = ""
    /**
     * Slot chosen by the latest tap. It is written before the popup opens and read again in
     * showImage and phraseImage after the asynchronous pick and upload, so it must keep its value
     * from the tap until the upload result has been handled.
     */
    var selectImageType: Int = 0
    /**
     * Blocking dialog shown during compression and upload. showLoadingView creates it only when
     * this is null, and hideLoadView sets it back to null.
     */
    private var xLoadingDialog: XLoadingDialog? = null
    /**
     * Slot code read by deleteOnPreview to decide which slot to reset.
     */
    var previewImageType: Int = 0
    /**
     * Compared with "-1" and "1" in setNeedTransportRoad; the "-1" default makes that method fall
     * back to the stored driver type.
     */
    internal var truckType = "-1"
    /**
     * Vehicle id read from the intent in preview mode, sent as vehicleID when loading, and
     * forwarded to the next screen. It stays 0 in the new-registration mode.
     */
    var tuckId: Int = 0
    /**
     * Maps each weight-class label to the quality5 value sent on submit; getMyTruckIno looks it up
     * using the spinner's visible text as the key.
     */
    var map: MutableMap<String, String> = mutableMapOf<String, String>()
    /**
     * When true, submit skips the completeness and weight checks, taps on the road certificate
     * placeholders are ignored, and showImages shows the weight as read-only text with no delete
     * buttons.
     */
    var isAuth = false//用来判断是否是认证过程

    /**
     * Recognised or server-loaded licence data. A null value makes getMyTruckIno leave every
     * licence field unset. A non-null front value also turns on the plate check on submit in
     * preview mode.
     */
    internal var idFrontInfo: DrivingLicenseFrontInfo? = null //行驶证正面
    internal var idBackInfo: DrivingLicenseBackInfo? = null // 行驶证反面数据

    /**
     * Plate number loaded from the server by loadOnServerInfo; submit compares it with the
     * plate_num in idFrontInfo.
     */
    var cardNum: String = "" //车牌号
    /**
     * Road certificate number. loadOnServerInfo and phraseDriverLicenseFront reset it to empty,
     * and getMyTruckIno copies it into the payload only when it is non-empty.
     */
    private var roadTransCertificateNo: String = ""

    /**
     * Whether both road certificate sides are required. setNeedTransportRoad sets it from the
     * weight class, and isCompleteImages and the road certificate tap handlers read it.
     */
    var needTransportRoadImage: Boolean = false

    /**
     * Sets the theme, status bar and swipe-back before setContentView, then picks the mode from
     * the isPreview extra. In both modes the status view starts in its loading state, and its
     * retry button repeats the request that was just started.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this@JhRegisterVehicleActivity)
        StatusBarUtil.setStatusBarColor(
            this@JhRegisterVehicleActivity,
            resources.getColor(R.color.default_blue)
        )
        StatusBarUtil.setStatusBarTextColor(this@JhRegisterVehicleActivity)
        SlideBack.with(this)//设置滑动返回
            .haveScroll(true)
            .callBack(object : SlideBackCallBack {
                override fun onSlideBack() {
                    finish()
                }
            })
            .register()
        // Must come before any findViewById below; without the layout those lookups return null
        // and the view calls throw.
        setContentView(R.layout.activity_jh_register_vehicle)
        isPreview = intent.getBooleanExtra("isPreview", false)
        if (isPreview) {
            // Preview edits an existing vehicle: the record is fetched by tuckId and the thumbnail
            // taps open server-aware previews. init is not called here; loadOnServerInfo calls it
            // when not in the auth flow.
            tuckId = intent.getIntExtra("tuckId", 0)
            findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
            loadVehicleInfo()
            findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener {
                loadVehicleInfo()
            }
            getDefaultStyle()
            setOnClickLister()
            setOnPreviewOnServerClickLister()
        } else {
            // New registration: the weight-class configuration is loaded and init registers the
            // delete handlers straight away.
            findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
            findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener {
                loadConfig()
            }
            loadConfig()//加载配置
            getDefaultStyle()
            init()
            setOnClickLister()
            // The previews registered here show only the slot's display path, without the server
            // fallback used in preview mode.
            setOnPreviewClickLister()
        }
    }

    /**
     * 预览时删除当前图片
     */
    private fun deleteOnPreview() {
        // Resets the slot named by previewImageType to its empty state, as the delete handlers in
        // init do: thumbnail hidden, placeholder shown, delete area hidden and display path
        // cleared. The server path field keeps its value, and a code outside these five branches
        // changes nothing.
        if (previewImageType == IDFRONT) {
            findViewById<ImageView>(R.id.id_front_select_image).visibility = View.GONE
            findViewById<ImageView>(R.id.id_front_image).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_front_image_del_ll).visibility = View.GONE
            idFrontPath = ""
        } else if (previewImageType == IDBACK) {
            findViewById<ImageView>(R.id.id_back_select_image).visibility = View.GONE
            findViewById<ImageView>(R.id.id_back_image).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_back_image_del).visibility = View.GONE
            idBackPath = ""
        } else if (previewImageType == IDBACK2) {
            findViewById<ImageView>(R.id.id_back2_select_image).visibility = View.GONE
            findViewById<ImageView>(R.id.id_back2_image).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.id_back2_image_del).visibility = View.GONE
            idBack2Path = ""
        } else if (previewImageType == DRIVERLICENSEFRONT) {
            findViewById<ImageView>(R.id.driver_license_front_select_image).visibility = View.GONE
            findViewById<ImageView>(R.id.driver_license_front_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.driver_license_name_tv1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).visibility = View.GONE
            driverLicenseFrontPath = ""
        } else if (previewImageType == QUALIFICATIONCERTIFICATE) {
            findViewById<ImageView>(R.id.qualification_certificate_select_image).visibility = View.GONE
            findViewById<ImageView>(R.id.qualification_certificate_front_image).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).visibility = View.GONE
            qualificationFrontPath = ""
        }
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onCreate has returned; the !! assertion throws if mTitleBar has
        // not been set by then.
        mTitleBar!!.setTitleName("车辆注册")
    }

    override fun onDestroy() {
        // Dismisses the loading dialog and the popup while the window still exists, which avoids a
        // leaked-window error. It then clears the picker cache and unregisters swipe-back before
        // the base teardown.
        hideLoadView()
        closePopupWindow()
        clearCache()
        SlideBack.unregister(this@JhRegisterVehicleActivity)//注销返回监听
        super.onDestroy()
    }

    /**
     * 删除缓存图片
     */
    private fun clearCache() {
        // 清空图片缓存，包括裁剪、压缩后的图片 注意:必须要在上传完成后调用 必须要获取权限
        if (PermissionChecker.checkSelfPermission(
                getActivityContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Deletes every picker cache directory only if write permission is already granted.
            // Otherwise it requests the permission with code 1, and onRequestPermissionsResult
            // then deletes only the image cache for each granted result.
            PictureFileUtils.deleteAllCacheDirFile(getActivityContext())
        } else {
            PermissionChecker.requestPermissions(
                getActivityContext(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }
    }

    /**
     * 组装提交用的车辆图片及证件信息
     */
    private fun getMyTruckIno(): MyTruckImageInfo {
        // Only the server-path fields feed the payload, so a slot that was picked but whose upload
        // has not returned contributes nothing here. Empty values leave the matching
        // MyTruckImageInfo field at its default instead of overwriting it.
        val info = MyTruckImageInfo()
        if (!idFrontPathInServer.isNullOrEmpty()) {
            info.driveCertificatePic1 = idFrontPathInServer
        }
        if (!idBackPathInServer.isNullOrEmpty()) {
            info.driveCertificatePic2 = idBackPathInServer
        }
        if (!idBack2PathInServer.isNullOrEmpty()) {
            info.idBack2PathInServer = idBack2PathInServer
        }
        //4.5吨以上才提交道路运输证
        if (findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).text.toString() == "4.5吨以上") {
            if (!driverLicenseFrontPathInServer.isNullOrEmpty()) {
                info.operationCertificatePic = driverLicenseFrontPathInServer
            }
            if (!driverLicenseFrontPathInServerBack.isNullOrEmpty()) {
                info.operationCertificatePicBack = driverLicenseFrontPathInServerBack
            }
        } else {
            // Any weight label other than the exact text "4.5吨以上" (over 4.5 tonnes) sends both
            // road certificate fields as empty strings. This holds even if images were uploaded
            // before the weight class was changed.
            info.operationCertificatePic = ""
            info.operationCertificatePicBack = ""
        }
        if (!qualificationFrontPathInServer.isNullOrEmpty()) {
            info.truck_pic = qualificationFrontPathInServer
        }
        // quality5 comes from map, keyed by the spinner's visible text. If the label is a key in
        // map, its value is sent. A label missing from map gives null, which submit rejects as an
        // unselected weight unless isAuth is set. An empty map leaves quality5 unset.
        if (map.isNotEmpty()) {
            info.quality5 = map[findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).text.toString()]
        }
        // Copies the front-side fields. use_character fills both ownerNature and use_character.
        // engine_num falls back to an empty string when missing, while the other optional fields
        // are left unset.
        if (idFrontInfo != null) {
            info.ownerName = idFrontInfo?.owner
            info.vehicleNo = idFrontInfo?.plate_num
            info.truckTypeName = idFrontInfo?.vehicle_type
            info.ownerNature = idFrontInfo?.use_character
            info.issuingOrganizations = ""
            info.driveCertificateIssue = idFrontInfo?.register_date
            info.issueDate = idFrontInfo?.issue_date
            if (!idFrontInfo?.vin.isNullOrEmpty()) {
                info.vin = idFrontInfo?.vin
            }
            if (!idFrontInfo?.engine_num.isNullOrEmpty()) {
                info.engine_num = idFrontInfo?.engine_num
            } else {
                info.engine_num = ""
            }
            if (!idFrontInfo?.use_character.isNullOrEmpty()) {
                info.use_character = idFrontInfo?.use_character
            }
            if (!idFrontInfo?.issue_date.isNullOrEmpty()) {
                info.issue_date = idFrontInfo?.issue_date
            }
            if (!idFrontInfo?.register_date.isNullOrEmpty()) {
                info.register_date = idFrontInfo?.register_date
            }
            if (!idFrontInfo?.model.isNullOrEmpty()) {
                info.model = idFrontInfo?.model
            }
        }
        // The inspection record is always copied, but the other back-side fields are copied only
        // when isSuccess is true. isSuccess must be non-null here because of the !! assertion.
        if (idBackInfo != null) {
            info.driveCertificateEnd = idBackInfo?.inspection_record
            if (idBackInfo?.isSuccess!!) {
                info.reg_length = idBackInfo?.overall_dimension
                if (!idBackInfo?.energy_type.isNullOrEmpty()) {
                    info.energy_type = idBackInfo?.energy_type
                }
                if (!idBackInfo?.file_no.isNullOrEmpty()) {
                    info.file_no = idBackInfo?.file_no
                }
                if (!idBackInfo?.traction_mass.isNullOrEmpty()) {
                    info.traction_mass = idBackInfo?.traction_mass
                }
                if (!idBackInfo?.gross_mass.isNullOrEmpty()) {
                    info.gross_mass = idBackInfo?.gross_mass
                }
                if (!idBackInfo?.unladen_mass.isNullOrEmpty()) {
                    info.unladen_mass = idBackInfo?.unladen_mass
                }
                if (!idBackInfo?.approved_load.isNullOrEmpty()) {
                    info.approved_load = idBackInfo?.approved_load
                }
            }
        }
        if (!roadTransCertificateNo.isNullOrEmpty()) {
            info.roadTransCertificateNo = roadTransCertificateNo
        }
        return info
    }

    private fun getLoadVehicleMap(): MutableMap<String, Any> {
        // Query for the existing-vehicle request: type "vehiclePic", the vehicle id, and the user
        // type, ids and token taken from restApi.
        val map = mutableMapOf<String, Any>()
        map["type"] = "vehiclePic"
        map["personType"] = restApi.getUserType()
        map["vehicleID"] = tuckId
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    private fun loadVehicleInfo() {
        val params = getLoadVehicleMap()
        // With the asyncawait library the await block runs off the main thread and the code after
        // it resumes on the UI thread, so showVehicle and handlerFailure can touch views. Any
        // exception from the request, including a network failure, goes to handlerFailure.
        async {
            try {
                val vehicle = await<String> {
                    restApi.GET(RestApi.URLHEAD + RestApi.JHAPI_ESCORT_BASE_INFO, params)
                }
                showVehicle(vehicle)
            } catch (e: Exception) {
                handlerFailure(e.message)
            }
        }
    }

    /**
     * Preview handlers for preview mode. Each one shows the slot's display path if it is set,
     * otherwise a download URL rebuilt from the server path, and opens GPreviewBuilder anchored on
     * the tapped thumbnail.
     */
    private fun setOnPreviewOnServerClickLister() {
        findViewById<ImageView>(R.id.id_front_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                previewImageType = IDFRONT
                // Keeps only the text after the last '='. For example, "doc/get?path=ab12" splits
                // into ["doc/get?path", "ab12"] and becomes "ab12", and a path without '=' is used
                // whole. An empty server path stays empty and gets no prefix.
                var path = idFrontPathInServer
                if (!path.isNullOrEmpty()) {
                    val temp = if (path.contains("=")) {
                        path.split("=")
                    } else mutableListOf<String>()

                    path = if (temp.isNullOrEmpty()) {
                        path
                    } else {
                        temp.last()
                    }
                }
                if (!path.isNullOrEmpty()) {
                    path = "https://files.example" +
                            "/handler/doc/get?path="+path
                }
                // The display path wins when it is set. When both paths are empty, the list still
                // gets one UserViewInfo with an empty URL.
                val images = ArrayList<UserViewInfo>()
                if (!idFrontPath.isNullOrEmpty()) {
                    images.add(UserViewInfo(idFrontPath))
                } else {
                    images.add(UserViewInfo(path))
                }
                // Screen bounds of the thumbnail, given to the preview item. For example, a view
                // at (40, 300) that is 200 wide and 120 high gives left 40, top 300, right 240 and
                // bottom 420.
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_front_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom = y + findViewById<ImageView>(R.id.id_front_select_image).height
                localRect.left = x
                localRect.right = x + findViewById<ImageView>(R.id.id_front_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }

                // Single-image preview starting at index 0. The chained options are
                // GPreviewBuilder settings for tap-to-close, animation length and indicator style.
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)//是否在黑屏区域点击返回
                    .setDuration(150)//动画的时长
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.id_back_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                // From here on the handlers store the slot in selectImageType, the field that
                // setImagePath, showImage and phraseImage read.
                selectImageType = IDBACK
                var path = idBackPathInServer
                if (!path.isNullOrEmpty()) {
                    val temp = if (path.contains("=")) {
                        path.split("=")
                    } else mutableListOf<String>()

                    path = if (temp.isNullOrEmpty()) {
                        path
                    } else {
                        temp.last()
                    }
                }
                if (!path.isNullOrEmpty()) {
                    path = "https://files.example" +
                            "/handler/doc/get?path="+path
                }
                val images = ArrayList<UserViewInfo>()
                if (!idBackPath.isNullOrEmpty()) {
                    images.add(UserViewInfo(idBackPath))
                } else {
                    images.add(UserViewInfo(path))
                }
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_back_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom = y + findViewById<ImageView>(R.id.id_back_select_image).height
                localRect.left = x
                localRect.right = x + findViewById<ImageView>(R.id.id_back_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setDuration(150)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.driver_license_front_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = DRIVERLICENSEFRONT
                // Same reduction and prefix as the front side, applied to the road certificate
                // front's server path.
                var path = driverLicenseFrontPathInServer
                if (!path.isNullOrEmpty()) {
                    val temp = if (path.contains("=")) {
                        path.split("=")
                    } else mutableListOf<String>()
                    path = if (temp.isNullOrEmpty()) {
                        path
                    } else {
                        temp.last()
                    }
                }
                if (!path.isNullOrEmpty()) {
                    path = "https://files.example" + "/handler/doc/get?path=" + path
                }
                val images = ArrayList<UserViewInfo>()
                if (!driverLicenseFrontPath.isNullOrEmpty()) {
                    images.add(UserViewInfo(driverLicenseFrontPath))
                } else {
                    images.add(UserViewInfo(path))
                }
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.driver_license_front_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom =
                    y + findViewById<ImageView>(R.id.driver_license_front_select_image).height
                localRect.left = x
                localRect.right =
                    x + findViewById<ImageView>(R.id.driver_license_front_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setDuration(150)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })
        //公路运输证反面
        findViewById<ImageView>(R.id.driver_license_front_select_image2).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = DRIVERLICENSEFRONT_BACK
                // Road certificate back: the fallback uses driverLicenseFrontPathInServerBack, and
                // the display path driverLicenseFrontPathBack takes precedence when set.
                var path = driverLicenseFrontPathInServerBack
                if (!path.isNullOrEmpty()) {
                    val temp = if (path.contains("=")) {
                        path.split("=")
                    } else mutableListOf<String>()
                    path = if (temp.isNullOrEmpty()) {
                        path
                    } else {
                        temp.last()
                    }
                }
                if (!path.isNullOrEmpty()) {
                    path = "https://files.example" + "/handler/doc/get?path=" + path
                }
                val images = ArrayList<UserViewInfo>()
                if (!driverLicenseFrontPathBack.isNullOrEmpty()) {
                    images.add(UserViewInfo(driverLicenseFrontPathBack))
                } else {
                    images.add(UserViewInfo(path))
                }
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.driver_license_front_select_image2)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom =
                    y + findViewById<ImageView>(R.id.driver_license_front_select_image2).height
                localRect.left = x
                localRect.right =
                    x + findViewById<ImageView>(R.id.driver_license_front_select_image2).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setDuration(150)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.id_back2_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = DRIVERLICENSEBACK
                // The fallback is built from idBack2PathInServer; the local display path
                // idBack2Path still takes precedence when set.
                var path = idBack2PathInServer
                if (!path.isNullOrEmpty()) {
                    val temp = if (path.contains("=")) {
                        path.split("=")
                    } else mutableListOf<String>()
                    path = if (temp.isNullOrEmpty()) {
                        path
                    } else {
                        temp.last()
                    }
                }
                if (!path.isNullOrEmpty()) {
                    path = "https://files.example" + "/handler/doc/get?path=" + path
                }
                val images = ArrayList<UserViewInfo>()
                if (!idBack2Path.isNullOrEmpty()) {
                    images.add(UserViewInfo(idBack2Path))
                } else {
                    images.add(UserViewInfo(path))
                }
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_back2_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom =
                    y + findViewById<ImageView>(R.id.id_back2_select_image).height
                localRect.left = x
                localRect.right =
                    x + findViewById<ImageView>(R.id.id_back2_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setDuration(150)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })


        findViewById<ImageView>(R.id.qualification_certificate_select_image).setOnClickListener(
            object : OnMultiClickListener(300) {
                override fun onMultiClick(v: View) {
                    selectImageType = QUALIFICATIONCERTIFICATE
                    var path = qualificationFrontPathInServer
                    if (!path.isNullOrEmpty()) {
                        val temp = if (path.contains("=")) {
                            path.split("=")
                        } else mutableListOf<String>()
                        path = if (temp.isNullOrEmpty()) {
                            path
                        } else {
                            temp.last()
                        }
                    }
                    if (!path.isNullOrEmpty()) {
                        // For the qualification image, the URL comes from Utils.getServerImage
                        // instead of the fixed download prefix used by the other handlers.
                        path = Utils.getServerImage(path)
                    }
                    val images = ArrayList<UserViewInfo>()
                    if (!qualificationFrontPath.isNullOrEmpty()) {
                        images.add(UserViewInfo(qualificationFrontPath))
                    } else {
                        images.add(UserViewInfo(path))
                    }
                    val location = IntArray(2)
                    val layoutView =
                        findViewById<ImageView>(R.id.qualification_certificate_select_image)
                    layoutView.getLocationOnScreen(location)
                    val x = location[0]
                    val y = location[1]
                    val localRect = Rect()
                    localRect.bottom =
                        y + findViewById<ImageView>(R.id.qualification_certificate_select_image).height
                    localRect.left = x
                    localRect.right =
                        x + findViewById<ImageView>(R.id.qualification_certificate_select_image).width
                    localRect.top = y
                    if (images.size > 0) {
                        images[0].setBounds(localRect)
                    }
                    GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                        .setData(images)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setDuration(150)
                        .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                        .start()//启动
                }
            })
    }

    private fun setOnClickLister() {
        // Submit runs its checks in order: image completeness, then weight class (both skipped
        // when isAuth), then the plate check in preview mode. The weight check needs getMyTruckIno
        // to run first, because quality5 is resolved only there.
        findViewById<TextView>(R.id.submit_tv).setOnClickListener(object : OnMultiClickListener(800) {
            override fun onMultiClick(v: View) {
                if (!isAuth) {
                    if (!isCompleteImages()) {
                        XToast.warning("图片信息不完整，无法下一步")
                        return
                    }
                }
                val myTruckImageInfo = getMyTruckIno()
                if (!isAuth) {
                    if (myTruckImageInfo.quality5.isNullOrEmpty()) {
                        XToast.warning("未选择车辆总质量")
                        return
                    }
                }
                if (isPreview && idFrontInfo != null) {
                    // A re-uploaded front side replaces idFrontInfo with the recognition result,
                    // so a plate that reads differently from the loaded one blocks submit. For
                    // example, cardNum "A123" against a recognised "B456" stops here with a
                    // warning, while identical strings continue.
                    if (idFrontInfo?.plate_num != cardNum) {
                        XToast.warning("请不要修改车牌号！")
                        return//不可以修改车辆信息
                    }
                }
                val intent = Intent(
                    this@JhRegisterVehicleActivity,
                    JhRegisterVehicleInfoActivity::class.java
                )
                intent.putExtra("isPreview", isPreview)
                intent.putExtra("isAuth", isAuth)
                intent.putExtra("tuckId", tuckId)
                // Passed as Serializable, so MyTruckImageInfo and everything it holds must be
                // serializable for the extra to be written.
                intent.putExtra("MyTruckInfo", myTruckImageInfo as Serializable)
                startActivity(intent)
                // Pushes this activity onto XActivityStack after starting the next screen; this
                // activity is not finished here.
                XActivityStack.getInstance().addActivity(this@JhRegisterVehicleActivity)
            }
        })

        findViewById<ImageView>(R.id.id_front_image).setOnClickListener(object : OnMultiClickListener(300) {
            // Placeholder taps only set the slot code and go through the permission check; the
            // picker result arrives later in onActivityResult.
            override fun onMultiClick(v: View) {
                selectImageType = IDFRONT
                showSelectImage()
            }
        })
        findViewById<ImageView>(R.id.id_back_image).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = IDBACK
                showSelectImage()
            }
        })

        findViewById<ImageView>(R.id.id_back2_image).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = IDBACK2
                showSelectImage()
            }
        })

        findViewById<ImageView>(R.id.driver_license_front_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                // Road certificate front: ignored entirely in the auth flow. For driver types
                // other than "0" it also needs needTransportRoadImage. For example, type "1" with
                // a vehicle under 4.5 tonnes gets the warning, while type "0" can always add the
                // image.
                if (isAuth) {
                    return
                }
                if ("0" != SpUtil.getDrivertype()) {
                    if (!needTransportRoadImage) {
                        XToast.warning("不需要添加道路运证照片")
                        return
                    }
                }
                selectImageType = DRIVERLICENSEFRONT
                showSelectImage()
            }
        })
        findViewById<ImageView>(R.id.qualification_certificate_front_image).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = QUALIFICATIONCERTIFICATE
                showSelectImage()
            }
        })

        //公路运输证反面
        findViewById<ImageView>(R.id.driver_license_front_image2).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                // The back side checks needTransportRoadImage for every driver type, with no
                // exception for type "0".
                if (isAuth) {
                    return
                }
                if (!needTransportRoadImage) {
                    XToast.warning("不需要添加道路运证照片")
                    return
                }
                selectImageType = DRIVERLICENSEFRONT_BACK
                showSelectImage()
            }
        })

        findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Every weight selection recomputes whether the road certificate is required.
                setNeedTransportRoad()
            }
        })
    }

    fun setNeedTransportRoad() {

        // For example, truckType "-1" defers to the stored driver type: driver type "1" gives true
        // and any other type gives false. truckType "1" gives true, and any other value gives
        // false.
        val isWebUpdate =  if ("-1" == truckType)  {
            if ("1" == SpUtil.getDrivertype()) {
                true
            } else {
                false
            }
        } else if ("1" == truckType) {
            true
        } else {
            false
        }

        // When false, only the required marker is removed; needTransportRoadImage and any road
        // certificate image keep their current state.
        if (!isWebUpdate) {
            val drawableLeft = resources.getDrawable(R.drawable.must_point)
            // setCompoundDrawables draws a drawable using its own bounds, so the bounds are first
            // set to the drawable's minimum size.
            drawableLeft.setBounds(
                0, 0, drawableLeft!!.minimumWidth,
                drawableLeft.minimumHeight
            )
            findViewById<TextView>(R.id.road_tips).setCompoundDrawables(null, null, null, null)
        } else {
            val value = findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).text.toString()
            // The required flag depends on the exact spinner text; only "4.5吨以上" turns it on.
            if (value == "4.5吨以上") {
                findViewById<TextView>(R.id.road_tips).text = "道路运输证照片"
                Log.e(TAG, "道路运输证照片  4.5吨以上")
                needTransportRoadImage = true
                val drawableLeft = resources.getDrawable(R.drawable.must_point)
                drawableLeft.setBounds(
                    0, 0, drawableLeft!!.minimumWidth,
                    drawableLeft!!.minimumHeight
                )

                // Places the marker in the end (right) position of road_tips to show the field as
                // required.
                findViewById<TextView>(R.id.road_tips).setCompoundDrawables(null, null, drawableLeft, null)
            } else {
                findViewById<TextView>(R.id.road_tips).text = "道路运输证照片"
                needTransportRoadImage = false
                Log.e(TAG, "道路运输证照片 4.5吨以下")
                // performClick runs the delete handler that init registered, which hides the front
                // thumbnail and shows its placeholder. The back side image is not touched here.
                driverLicenseFrontPath = ""
                findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).performClick()
                val drawableLeft = resources.getDrawable(R.drawable.must_point)
                drawableLeft.setBounds(
                    0, 0, drawableLeft!!.minimumWidth,
                    drawableLeft.minimumHeight
                )

                findViewById<TextView>(R.id.road_tips).setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * Previews for new registrations. Each handler shows only the slot's display path, with no
     * server fallback, and sets no animation duration.
     */
    private fun setOnPreviewClickLister() {
        findViewById<ImageView>(R.id.id_front_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                previewImageType = IDFRONT
                val images = ArrayList<UserViewInfo>()
                // An empty display path still produces a one-item list with an empty URL.
                images.add(UserViewInfo(idFrontPath))
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_front_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom = y + findViewById<ImageView>(R.id.id_front_select_image).height
                localRect.left = x
                localRect.right = x + findViewById<ImageView>(R.id.id_front_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.id_back_select_image).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = IDBACK
                val images = ArrayList<UserViewInfo>()
                images.add(UserViewInfo(idBackPath))
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_back_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom = y + findViewById<ImageView>(R.id.id_back_select_image).height
                localRect.left = x
                localRect.right = x + findViewById<ImageView>(R.id.id_back_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.id_back2_select_image).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = IDBACK2
                val images = ArrayList<UserViewInfo>()
                images.add(UserViewInfo(idBack2Path))
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.id_back2_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom = y + findViewById<ImageView>(R.id.id_back2_select_image).height
                localRect.left = x
                localRect.right = x + findViewById<ImageView>(R.id.id_back2_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }

                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })

        findViewById<ImageView>(R.id.driver_license_front_select_image).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = DRIVERLICENSEFRONT
                val images = ArrayList<UserViewInfo>()
                images.add(UserViewInfo(driverLicenseFrontPath))
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.driver_license_front_select_image)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom =
                    y + findViewById<ImageView>(R.id.driver_license_front_select_image).height
                localRect.left = x
                localRect.right =
                    x + findViewById<ImageView>(R.id.driver_license_front_select_image).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })
        //公路运输证反面
        findViewById<ImageView>(R.id.driver_license_front_select_image2).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                selectImageType = DRIVERLICENSEFRONT_BACK
                val images = ArrayList<UserViewInfo>()
                images.add(UserViewInfo(driverLicenseFrontPathBack))
                val location = IntArray(2)
                val layoutView = findViewById<ImageView>(R.id.driver_license_front_select_image2)
                layoutView.getLocationOnScreen(location)
                val x = location[0]
                val y = location[1]
                val localRect = Rect()
                localRect.bottom =
                    y + findViewById<ImageView>(R.id.driver_license_front_select_image2).height
                localRect.left = x
                localRect.right =
                    x + findViewById<ImageView>(R.id.driver_license_front_select_image2).width
                localRect.top = y
                if (images.size > 0) {
                    images[0].setBounds(localRect)
                }
                GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                    .setData(images)
                    .setCurrentIndex(0)
                    .setSingleFling(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                    .start()//启动
            }
        })
        findViewById<ImageView>(R.id.qualification_certificate_select_image).setOnClickListener(
            object : OnMultiClickListener(300) {
                override fun onMultiClick(v: View) {
                    selectImageType = QUALIFICATIONCERTIFICATE
                    val images = ArrayList<UserViewInfo>()
                    images.add(UserViewInfo(qualificationFrontPath))
                    val location = IntArray(2)
                    val layoutView =
                        findViewById<ImageView>(R.id.qualification_certificate_select_image)
                    layoutView.getLocationOnScreen(location)
                    val x = location[0]
                    val y = location[1]
                    val localRect = Rect()
                    localRect.bottom =
                        y + findViewById<ImageView>(R.id.qualification_certificate_select_image).height
                    localRect.left = x
                    localRect.right =
                        x + findViewById<ImageView>(R.id.qualification_certificate_select_image).width
                    localRect.top = y
                    if (images.size > 0) {
                        images[0].setBounds(localRect)
                    }
                    GPreviewBuilder.from(this@JhRegisterVehicleActivity)
                        .setData(images)
                        .setCurrentIndex(0)
                        .setSingleFling(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                        .start()//启动
                }
            })
    }

    /**
     * Fills the screen from an existing vehicle record. The weight name goes into both the
     * read-only EditText and the spinner, with only one of them visible, so getMyTruckIno can read
     * the spinner text in either mode.
     */
    fun showImages(isAuth: Boolean, data: VehicleDetail) {
        if (isAuth) {
            findViewById<EditText>(R.id.vehicle_weight_et).isEnabled = false
            findViewById<EditText>(R.id.vehicle_weight_et).visibility = View.VISIBLE
            findViewById<EditText>(R.id.vehicle_weight_et).setText(data.quality5Name)
            findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).setText(data.quality5Name)
            findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.vehicle_weight_et).isEnabled = false
            findViewById<EditText>(R.id.vehicle_weight_et).visibility = View.GONE
            findViewById<EditText>(R.id.vehicle_weight_et).setText(data.quality5Name)
            findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).setText(data.quality5Name)
            findViewById<QdBetterSpinner>(R.id.vehicle_weight_spinner).visibility = View.VISIBLE
        }

        // This pattern repeats for each slot. If QdUtils.getImageOnServer returns a non-empty
        // path, the raw record value becomes the server path. The prefixed URL becomes the display
        // path, so isCompleteImages counts the slot as filled, and Glide loads it into the
        // thumbnail.
        var path = QdUtils.getImageOnServer(data.driveCertificatePic1)
        if (!path.isNullOrEmpty()) {
            idFrontPathInServer = data.driveCertificatePic1
            findViewById<ImageView>(R.id.id_front_image).visibility = View.GONE
            findViewById<ImageView>(R.id.id_front_select_image).visibility = View.VISIBLE
            path = "https://files.example" +
                    "/handler/doc/get?path="+path
            idFrontPath = path
            GlideUtils.initImageWithFileCache(
                this@JhRegisterVehicleActivity,
                path,
                findViewById(R.id.id_front_select_image)
            )
        }
        //判断是否需要显示删除图片
        if (isAuth) {
            // Delete areas are hidden in the auth flow; otherwise they are shown only for slots
            // that received an image.
            findViewById<LinearLayout>(R.id.id_front_image_del_ll).visibility = View.GONE
        } else {
            if (!path.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.id_front_image_del_ll).visibility = View.VISIBLE
        }

        var path2 = QdUtils.getImageOnServer(data.driveCertificatePic2)
        if (!path2.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.id_back_image).visibility = View.GONE
            idBackPathInServer = data.driveCertificatePic2
            findViewById<ImageView>(R.id.id_back_select_image).visibility = View.VISIBLE
            path2 = "https://files.example" +
                    "/handler/doc/get?path="+path2
            idBackPath = path2
            GlideUtils.initImageWithFileCache(
                this@JhRegisterVehicleActivity,
                path2,
                findViewById(R.id.id_back_select_image)
            )
        }
        if (isAuth) {
            findViewById<LinearLayout>(R.id.id_back_image_del).visibility = View.GONE
        } else {
            if (!path2.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.id_back_image_del).visibility = View.VISIBLE
        }

        // Road certificate front. When present it fills driverLicenseFrontPath, which
        // setNeedTransportRoad clears later if the chosen weight is 4.5 tonnes or below.
        var path3 = QdUtils.getImageOnServer(data.operationCertificatePic)
        if (!path3.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.driver_license_front_image).visibility = View.GONE
            driverLicenseFrontPathInServer = data.operationCertificatePic
            findViewById<ImageView>(R.id.driver_license_front_select_image).visibility = View.VISIBLE
            path3 = "https://files.example" +
                    "/handler/doc/get?path="+path3
            driverLicenseFrontPath = path3
            GlideUtils.initImageWithFileCache(
                this@JhRegisterVehicleActivity,
                path3,
                findViewById(R.id.driver_license_front_select_image)
            )
        }
        if (isAuth) {
            findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).visibility =
                View.GONE
        } else {
            if (!path3.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).visibility =
                    View.VISIBLE
        }

        // Road certificate back, stored in the ...Back fields. isCompleteImages checks these only
        // when needTransportRoadImage is true.
        var path31 = QdUtils.getImageOnServer(data.operationCertificatePicBack)
        if (!path31.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.driver_license_front_image2).visibility = View.GONE
            driverLicenseFrontPathInServerBack = data.operationCertificatePicBack
            findViewById<ImageView>(R.id.driver_license_front_select_image2).visibility = View.VISIBLE
            path31 = "https://files.example" +
                    "/handler/doc/get?path="+path31
            driverLicenseFrontPathBack = path31
            GlideUtils.initImageWithFileCache(
                this@JhRegisterVehicleActivity,
                path31,
                findViewById(R.id.driver_license_front_select_image2)
            )
        }
        if (isAuth) {
            findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll2).visibility =
                View.GONE
        } else {
            if (!path31.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll2).visibility =
                    View.VISIBLE
        }

        // The image from getValidity_pic fills the IDBACK2 slot, the third licence picture.
        var path4 = QdUtils.getImageOnServer(data.getValidity_pic())
        if (!path4.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.id_back2_image).visibility = View.GONE
            idBack2PathInServer = data.getValidity_pic()
            findViewById<ImageView>(R.id.id_back2_select_image).visibility = View.VISIBLE
            path4 = "https://files.example" +
                    "/handler/doc/get?path="+path4
            idBack2Path = path4
            GlideUtils.initImageWithFileCache(this@JhRegisterVehicleActivity, path4, findViewById(R.id.id_back2_select_image))
        }
        if (isAuth) {
            findViewById<LinearLayout>(R.id.id_back2_image_del).visibility = View.GONE
        } else {
            if (!path4.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.id_back2_image_del).visibility = View.VISIBLE
        }

//车辆资质证照片
        var path5 = QdUtils.getImageOnServer(data.getTruck_pic())
        // The image from getTruck_pic fills the QUALIFICATIONCERTIFICATE slot, the vehicle photo.
        if (!path5.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.qualification_certificate_front_image).visibility = View.GONE
            qualificationFrontPathInServer = data.getTruck_pic()
            findViewById<ImageView>(R.id.qualification_certificate_select_image).visibility = View.VISIBLE
            path5 = "https://files.example" +
                    "/handler/doc/get?path="+path5
            qualificationFrontPath = path5
            GlideUtils.initImageWithFileCache(
                this@JhRegisterVehicleActivity,
                path5,
                findViewById(R.id.qualification_certificate_select_image)
            )
        }
        if (isAuth) {
            findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).visibility = View.GONE
        } else {
            if (!path5.isNullOrEmpty())
                findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).visibility = View.VISIBLE
        }
    }

    /**
     * 用服务器上的车辆信息填充证件识别数据
     */
    fun loadOnServerInfo(isAuth: Boolean, data: VehicleDetail) {
        // Rebuilds the recognised-licence objects from the record, so submit can send them without
        // a new upload. Outside the auth flow it first registers the delete handlers through init.
        if (!isAuth) {
            init()
        }
        // A fresh DrivingLicenseFrontInfo is created even when every source field is empty, so
        // idFrontInfo is non-null after this call and the plate check on submit is active.
        idFrontInfo = DrivingLicenseFrontInfo()
        if (!data.ownerName.isNullOrEmpty()) {
            idFrontInfo?.owner = data.ownerName
        }
        if (!data.vehicleNo.isNullOrEmpty()) {
            // cardNum keeps the loaded plate for the comparison made on submit.
            idFrontInfo?.plate_num = data.vehicleNo
            cardNum = data.vehicleNo
        }
        if (!data.truckTypeName.isNullOrEmpty()) {
            idFrontInfo?.vehicle_type = data.truckTypeName
        }
        if (!data.register_date.isNullOrEmpty()) {
            idFrontInfo?.register_date = data.register_date
        }
        if (!data.issue_date.isNullOrEmpty()) {
            idFrontInfo?.issue_date = data.issue_date
        }
        // The record's vehicle_number is stored as vin, and its brand as model.
        if (!data.vehicle_number.isNullOrEmpty()) {
            idFrontInfo?.vin = data.vehicle_number
        }
        if (!data.engine_num.isNullOrEmpty()) {
            idFrontInfo?.engine_num = data.engine_num
        }
        if (!data.use_character.isNullOrEmpty()) {
            idFrontInfo?.use_character = data.use_character
        }
        if (!data.brand.isNullOrEmpty()) {
            idFrontInfo?.model = data.brand
        }
        idBackInfo = DrivingLicenseBackInfo()
        if (!data.driveCertificateEnd.isNullOrEmpty()) {
            idBackInfo?.inspection_record = data.driveCertificateEnd
        }
        // overall_dimension is set only when length, width and height are all non-empty. For
        // example, 6000, 2300 and 2500 give "6000x2300x2500mm".
        if (!data.length.isNullOrEmpty()) {
            if (!data.width.isNullOrEmpty()) {
                if (!data.height.isNullOrEmpty()) {
                    idBackInfo?.overall_dimension =
                        data.length + "x" + data.width + "x" + data.height + "mm"
                }
            }
        }
        if (!data.brand.isNullOrEmpty()) {
            idBackInfo?.energy_type = data.driveCertificateEnd
        }
        if (!data.energy_type.isNullOrEmpty()) {
            idBackInfo?.energy_type = data.energy_type
        }
        if (!data.file_no.isNullOrEmpty()) {
            idBackInfo?.file_no = data.file_no
        }
        // quality1 to quality4 map to unladen mass, approved load, gross mass and traction mass,
        // in that order.
        if (!data.quality4.isNullOrEmpty()) {
            idBackInfo?.traction_mass = data.quality4
        }
        if (!data.quality3.isNullOrEmpty()) {
            idBackInfo?.gross_mass = data.quality3
        }
        if (!data.quality1.isNullOrEmpty()) {
            idBackInfo?.unladen_mass = data.quality1
        }
        if (!data.quality2.isNullOrEmpty()) {
            idBackInfo?.approved_load = data.quality2
        }
        roadTransCertificateNo = ""
    }

    fun loadConfig() {
        // Posts an empty body to the configuration endpoint and passes the response to
        // showWeightClasses. The await block runs off the main thread.
        async {
            val config = await<String> {
                restApi.POST(RestApi.URLHEAD + RestApi.JHAPPLICATIONCONFIG, HashMap<String, Any>())
            }
            showWeightClasses(config)
        }
    }

    /**
     * 判断图片信息是否完整
     * @return false有未完整的图片
     */
    fun isCompleteImages(): Boolean {
        // Returns false at the first empty display path. The two licence sides, the third licence
        // image and the qualification image are always required; both road certificate sides are
        // required only when needTransportRoadImage is true. Server paths are not checked.
        if (idFrontPath.isNullOrEmpty()) {
            return false
        }
        if (idBackPath.isNullOrEmpty()) {
            return false
        }
        if (idBack2Path.isNullOrEmpty()) {
            return false
        }
        if (qualificationFrontPath.isNullOrEmpty()) {
            return false
        }
        if (needTransportRoadImage) {//如果需要运输证信息
            if (driverLicenseFrontPath.isNullOrEmpty()) {
                return false
            }
            if (driverLicenseFrontPathBack.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * 设置图片路径
     * @param imagePath 图片路径
     */
    fun setImagePath(imagePath: String) {
        // Stores a local path in the display field of the current slot; a code without a branch
        // changes nothing.
        if (selectImageType == IDFRONT) {
            idFrontPath = imagePath
        } else if (selectImageType == IDBACK) {
            idBackPath = imagePath
        } else if (selectImageType == IDBACK2) {
            idBack2Path = imagePath
        } else if (selectImageType == DRIVERLICENSEFRONT) {
            driverLicenseFrontPath = imagePath
        } else if (selectImageType == QUALIFICATIONCERTIFICATE) {
            qualificationFrontPath = imagePath
        } else if (selectImageType == DRIVERLICENSEFRONT_BACK) {
            driverLicenseFrontPathBack = imagePath
        }
    }

    /**
     * 设置图片路径为空
     */
    fun setImagePathNull() {
        // Empties the display path of the current slot; codes without a branch change nothing.
        if (selectImageType == IDFRONT) {
            idFrontPath = ""
        } else if (selectImageType == IDBACK) {
            idBackPath = ""
        } else if (selectImageType == DRIVERLICENSEFRONT) {
            driverLicenseFrontPath = ""
        } else if (selectImageType == QUALIFICATIONCERTIFICATE) {
            qualificationFrontPath = ""
        } else if (selectImageType == DRIVERLICENSEFRONT_BACK) {
            driverLicenseFrontPathBack = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "返回值:requestCode" + requestCode.toString())
        // Only RESULT_OK is handled. A cancelled picker leaves the slot and the views unchanged
        // and shows no loading dialog.
        when (resultCode) {
            Activity.RESULT_OK ->
                //图片选择或拍照
                when (requestCode) {
                    PictureConfig.REQUEST_CAMERA -> {
                        // 拍照
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        var path = ""
                        // Each pass overwrites path, so with several results the last one is used.
                        // An empty list leaves path empty, and that empty path is still passed to
                        // zipImage.
                        for (media in selectList) {
                            path = if (media.isCut) {
                                media.cutPath
                            } else {
                                // Uses the cropped file if cropping happened. Otherwise it uses
                                // androidQToPath on API levels above P (Android 10 and later) and
                                // media.path below that.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    media.androidQToPath
                                } else {
                                    media.path
                                }
                            }
                            Log.e(TAG, "获取图片路径" + path)
                        }
                        Log.e(TAG, "获取图片")
                        // The dialog is shown before compression or upload starts and cannot be
                        // cancelled, so it covers the screen until hideLoadView runs.
                        showLoadingView("上传并解析图片中")
                        zipImage(path)
                    }
                    // Album results go through the same path choice as the camera branch and then
                    // through the same zipImage step.
                    PictureConfig.CHOOSE_REQUEST -> {
                        // 图片选择
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        var path = ""
                        for (media in selectList) {
                            if (media.isCut) {
                                path = media.cutPath
                            } else {
                                path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    media.androidQToPath
                                } else {
                                    media.path
                                }
                            }
                        }
                        showLoadingView("上传并解析图片中")
                        zipImage(path)
                    }
                }
        }
    }

    fun init() {
        // Registers the delete handlers. Each one hides the thumbnail and its delete area, shows
        // the placeholder again and empties only the display path. As a result, isCompleteImages
        // fails for that slot, while the server path field stays as it was.
        findViewById<LinearLayout>(R.id.id_front_image_del_ll).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.id_front_select_image).visibility = View.GONE
                findViewById<ImageView>(R.id.id_front_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.id_front_image_del_ll).visibility = View.GONE
                idFrontPath = ""
            }
        })
        findViewById<LinearLayout>(R.id.id_back_image_del).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.id_back_select_image).visibility = View.GONE
                findViewById<ImageView>(R.id.id_back_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.id_back_image_del).visibility = View.GONE
                idBackPath = ""
            }
        })

        findViewById<LinearLayout>(R.id.id_back2_image_del).setOnClickListener(object :
            OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.id_back2_select_image).visibility = View.GONE
                findViewById<ImageView>(R.id.id_back2_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.id_back2_image_del).visibility = View.GONE
                idBack2Path = ""
            }
        })

        findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).setOnClickListener(
            object : OnMultiClickListener(300) {
                override fun onMultiClick(v: View) {
                    findViewById<ImageView>(R.id.driver_license_front_select_image).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.driver_license_front_image).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).visibility =
                        View.GONE
                    driverLicenseFrontPath = ""
                }
            })
        //公路运输证 反面
        findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll2).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.driver_license_front_select_image2).visibility = View.GONE
                findViewById<ImageView>(R.id.driver_license_front_image2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll2).visibility = View.GONE
                driverLicenseFrontPathBack = ""
            }
        })

        //车辆资质证照片
        findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).setOnClickListener(
            object : OnMultiClickListener(300) {
                override fun onMultiClick(v: View) {
                    findViewById<ImageView>(R.id.qualification_certificate_select_image).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.qualification_certificate_front_image).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).visibility =
                        View.GONE
                    qualificationFrontPath = ""
                }
            })
    }

    fun showLoadingView(content: String) {
        // Creates and shows a dialog only when none is held. A call while one is already held
        // keeps the old dialog and its message.
        if (xLoadingDialog == null) {
            xLoadingDialog = XLoadingDialog(this)
            xLoadingDialog!!.setMessage(content)
            xLoadingDialog!!.setCanceled(false)
            xLoadingDialog!!.show()
        }
    }

    /**
     * 压缩图片
     */
    fun zipImage(imagePath: String) {
        val photos = ArrayList<String>()
        val f = File(imagePath)
        // shr 10 turns bytes into whole KiB. For example, 1,048,576 bytes is 1024 KiB, above 520,
        // so it is compressed first, while 400,000 bytes is 390 KiB and is uploaded as is. A
        // missing file has length 0 and goes straight to uploadImage.
        val size = f.length() shr 10
        if (size > 520) {
            photos.add(imagePath)
        }
        // photos holds at most the one path, so this only chooses between compressing and
        // uploading directly.
        if (photos.size > 0) {
            Log.e(TAG, "压缩图")
            compressWithRx(photos)
        } else {
            Log.e(TAG, "直接上传 ")
            uploadImage(imagePath)
        }
    }

    private fun getImagePath(): String {
        if (selectImageType == IDFRONT) {
            return idFrontPath
        }
        if (selectImageType == IDBACK) {
            return idBackPath
        }
        if (selectImageType == IDBACK2) {
            return idBack2Path
        }
        if (selectImageType == DRIVERLICENSEFRONT) {
            return driverLicenseFrontPath
        }
        if (selectImageType == QUALIFICATIONCERTIFICATE) {
            return qualificationFrontPath
        }
        if (selectImageType == DRIVERLICENSEFRONT_BACK) {
            return driverLicenseFrontPathBack
        }
        // A code without a branch yields an empty path.
        return ""
    }

    /**
     * 展示图片
     */
    fun showImage() {
        // Shows the current slot's display path in its thumbnail, hides the placeholder and
        // reveals the delete area. Codes without a branch change no views.
        val imagePath = getImagePath()
        if (selectImageType == IDFRONT) {
            findViewById<ImageView>(R.id.id_front_select_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.id_front_image).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.id_front_select_image))
            findViewById<LinearLayout>(R.id.id_front_image_del_ll).visibility = View.VISIBLE
        } else if (selectImageType == IDBACK) {
            findViewById<ImageView>(R.id.id_back_select_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.id_back_image).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.id_back_select_image))
            findViewById<LinearLayout>(R.id.id_back_image_del).visibility = View.VISIBLE
        } else if (selectImageType == IDBACK2) {
            findViewById<ImageView>(R.id.id_back2_select_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.id_back2_image).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.id_back2_select_image))
            findViewById<LinearLayout>(R.id.id_back2_image_del).visibility = View.VISIBLE
        } else if (selectImageType == DRIVERLICENSEFRONT) {
            findViewById<ImageView>(R.id.driver_license_front_select_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.driver_license_front_image).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.driver_license_front_select_image))
            findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll).visibility = View.VISIBLE
        } else if (selectImageType == QUALIFICATIONCERTIFICATE) {
            findViewById<ImageView>(R.id.qualification_certificate_select_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.qualification_certificate_front_image).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.qualification_certificate_select_image))
            findViewById<LinearLayout>(R.id.qualification_certificate_image_del_ll).visibility = View.VISIBLE
        } else if (selectImageType == DRIVERLICENSEFRONT_BACK) {
            findViewById<ImageView>(R.id.driver_license_front_select_image2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.driver_license_front_image2).visibility = View.GONE
            GlideUtils.initImageWithFileCache(getContext(), imagePath, findViewById(R.id.driver_license_front_select_image2))
            findViewById<LinearLayout>(R.id.driver_license_front_image_del_ll2).visibility = View.VISIBLE
        }
    }

    /**
     * 压缩图片后上传
     */
    private fun compressWithRx(photos: List<String>) {

        // Flowable.just emits on the calling thread. The first observeOn moves the Luban
        // compression to the io scheduler, and the second brings the result back to the main
        // thread for uploadImage and the toast.
        Flowable.just<List<String>>(photos)
            .observeOn(Schedulers.io())
            .map(object : Function<List<String>, List<File>> {
                override fun apply(list: List<String>): List<File>
                {
                    // ignoreBy(500) leaves files under 500 KB uncompressed, and the output goes to
                    // the thumbnail directory from PhotoUtil. get() compresses synchronously, so
                    // it has to run on the io thread.
                    return Luban.with(getActivityContext())
                        .ignoreBy(500)
                        .setTargetDir(PhotoUtil.getThumbnailPathDir(this@JhRegisterVehicleActivity))
                        .load(list)
                        .get()
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<List<File>> {
                    override fun accept(files: List<File>)
                    {
                        // Only the first compressed file is uploaded, which matches the single
                        // path in photos.
                        if (files.size > 0) {
                            uploadImage(files[0].absolutePath)
                        }
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable)
                    {
                        // On a compression error the dialog is closed and the error is shown;
                        // nothing is uploaded for that pick.
                        throwable.printStackTrace()
                        Log.d(TAG, "Flowable error : " + throwable.getLocalizedMessage())
                        hideLoadView()
                        XToast.error("压缩图片失败" + throwable.getLocalizedMessage())
                    }
                })
    }

    fun hideLoadView() {
        if (xLoadingDialog != null) {
            if (xLoadingDialog!!.isShowing) {
                xLoadingDialog!!.cancel()
            }
        }
        // Cleared even when the dialog was not showing, so the next showLoadingView always builds
        // a new one.
        xLoadingDialog = null
    }

    fun phraseImage(pathInServer: String) {
        // Keeps the text after the last '=' as the recognition key and stores the full server path
        // in the slot's server field. For example, "doc/get?path=ab12" gives the key "ab12", and a
        // path without '=' is used whole.
        val securityKey = pathInServer.split("=").last()
        // The licence front and back trigger a recognition request; the other slots only refresh
        // the view and close the dialog.
        if (selectImageType == IDFRONT) {
            idFrontPathInServer = pathInServer
            phraseIdFront(securityKey)
        } else if (selectImageType == IDBACK) {
            idBackPathInServer = pathInServer
            phraseIdBack(securityKey)
        } else if (selectImageType == IDBACK2) {
            idBack2PathInServer = pathInServer
            phraseIdBack2(securityKey)
        } else if (selectImageType == DRIVERLICENSEFRONT) {
            driverLicenseFrontPathInServer = pathInServer
            phraseDriverLicenseFront(securityKey)
        } else if (selectImageType == QUALIFICATIONCERTIFICATE) {
            qualificationFrontPathInServer = pathInServer
            phraseQualification(securityKey)
        } else if (selectImageType == DRIVERLICENSEFRONT_BACK) {
            driverLicenseFrontPathInServerBack = pathInServer
            phraseDriverLicenseFrontBack(securityKey)
        }
    }

    private fun phraseIdFront(pathInServer: String) {
        val params = mutableMapOf<String, String>()
        params["image"] = pathInServer
        // configure carries the side as a JSON string. The front request uses side "face" and the
        // /face endpoint, and the back request uses side "back" and /back.
        params["configure"] = "{\"side\":\"face\"}"
        params["token"] = restApi.getToken()
        async {
            try {
                val read = await<String> {
                    restApi.POST(
                        RestApi.URLHEAD + RestApi.JHIMAGEPHRASE + "/face",
                        params
                    )
                }
                // The result of takeRecognised replaces idFrontInfo, which getMyTruckIno and the
                // plate check on submit read. A request failure goes to handlerFailure and leaves
                // the previous value in place.
                idFrontInfo = takeRecognised(read, DrivingLicenseFrontInfo::class.java)
            } catch (e: Exception) {
                handlerFailure(e.message)
            }
        }
    }

    private fun phraseIdBack(pathInServer: String) {
        val params = mutableMapOf<String, String>()
        params["image"] = pathInServer
        params["configure"] = "{\"side\":\"back\"}"
        params["token"] = restApi.getToken()
        async {
            try {
                val read = await<String> {
                    restApi.POST(
                        RestApi.URLHEAD + RestApi.JHIMAGEPHRASE + "/back",
                        params
                    )
                }
                // Replaces idBackInfo; getMyTruckIno copies its detail fields only when isSuccess
                // is true.
                idBackInfo = takeRecognised(read, DrivingLicenseBackInfo::class.java)
            } catch (e: Exception) {
                handlerFailure(e.message)
            }
        }
    }

    private fun phraseDriverLicenseFrontBack(pathInServer: String) {
        // The road certificate sides are not sent for recognition; the dialog is closed and the
        // thumbnail is shown.
        hideLoadView()
        showImage()
    }

    private fun phraseDriverLicenseFront(pathInServer: String) {
        // Clears any stored certificate number, so the payload omits it after a new front side is
        // uploaded.
        roadTransCertificateNo = ""
        hideLoadView()
        showImage()
    }

    private fun phraseQualification(pathInServer: String) {
        showImage()
        hideLoadView()
    }

    private fun phraseIdBack2(pathInServer: String) {
        showImage()
        hideLoadView()
    }

    /**
     * 上传图片到服务器上
     * @param localPath 图片本地路径
     */
    private fun uploadImage(localPath: String) {
        // Uploads the local file off the main thread and passes both the local path and the
        // returned server path to takeUploaded. An exception goes to handlerFailure.
        async {
            try {
                var path = await<String> {
                    restApi.uploadImageFile(localPath)
                }
                takeUploaded(localPath, path)
            } catch (e: Exception) {
                handlerFailure(e.message)
            }
        }
    }

    private fun showSelectImage() {
        // Opens the source popup only when both storage permissions are held; otherwise it
        // requests them with code 1. The permission result handler does not open the popup, so the
        // user has to tap the slot again after granting.
        if (PermissionChecker.checkSelfPermission(
                getActivityContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            && PermissionChecker.checkSelfPermission(
                getActivityContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            showPop()
        } else {
            PermissionChecker.requestPermissions(
                getActivityContext(), arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * 关闭弹窗
     */
    private fun closePopupWindow() {
        // pop is reset to null only when it was showing. A popup that is no longer showing keeps
        // its reference until the next showPop replaces it.
        if (pop != null && pop!!.isShowing()) {
            pop!!.dismiss()
            pop = null
        }
    }

    /**
     * 自定义样式 pictureSelect中使用
     */
    private fun getDefaultStyle() {
        // Builds the picker and crop styles that both picker modes in showPop use. It must run
        // before the popup's album or camera button is tapped, because the styles are read at that
        // moment.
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
        mPictureParameterStyle!!.pictureTitleTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCancelTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCheckedStyle = R.drawable.picture_checkbox_selector
        mPictureParameterStyle!!.pictureBottomBgColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        mPictureParameterStyle!!.picturePreviewTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnPreviewTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCompleteTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnCompleteTextColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_white)
        mPictureParameterStyle!!.picturePreviewBottomBgColor =
            ContextCompat.getColor(getContext(), R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        mPictureParameterStyle!!.pictureOriginalControlStyle =
            R.drawable.picture_original_wechat_checkbox
        mPictureParameterStyle!!.pictureOriginalFontColor =
            ContextCompat.getColor(getContext(), R.color.app_color_white)
        mPictureParameterStyle!!.pictureExternalPreviewGonePreviewDelete = true
        mPictureParameterStyle!!.pictureNavBarColor = Color.parseColor("#393a3e")
        // The crop style reuses the status-bar font flag from the picture style, so it must be
        // built after that flag is set above.
        mCropParameterStyle = PictureCropParameterStyle(
            ContextCompat.getColor(getContext(), R.color.app_color_grey),
            ContextCompat.getColor(getContext(), R.color.app_color_grey),
            Color.parseColor("#393a3e"),
            ContextCompat.getColor(getContext(), R.color.app_color_white),
            mPictureParameterStyle!!.isChangeStatusBarFontColor
        )
        windowAnimationStyle = PictureWindowAnimationStyle()
    }

    //权限申请结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 serves both showSelectImage and clearCache. Each granted entry clears the
        // image cache and each denied entry shows its own warning, so denying two permissions
        // shows the warning twice.
        when (requestCode) {
            1 ->
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        PictureFileUtils.deleteCacheDirFile(getContext(), PictureMimeType.ofImage())
                    } else {
                        XToast.warning(getString(R.string.picture_jurisdiction))
                    }
                }
        }
    }

    fun getContext(): Context {
        // Returns the activity as a plain Context for Glide and for the colour lookups.
        return this
    }

    private fun showPop() {
        // Inflates the bottom sheet and wires its album, camera and cancel buttons; each of the
        // three closes the popup after its action.
        val bottomView = View.inflate(getActivityContext(), R.layout.jh_layout_bottom_dialog, null)
        val mAlbum = bottomView.findViewById(R.id.tv_album) as TextView
        val mCamera = bottomView.findViewById(R.id.tv_camera) as TextView
        val mCancel = bottomView.findViewById(R.id.tv_cancel) as TextView
        val mSimpleTitle = bottomView.findViewById(R.id.sample_title) as TextView
        val mSimpleImage = bottomView.findViewById(R.id.sample_img) as TextView

        // Sized to the full screen width and the screen height minus the status bar, so the sheet
        // covers the area below the status bar.
        pop = PopupWindow(bottomView, com.xuexiang.xui.utils.Utils.getScreenWidth(this@JhRegisterVehicleActivity), com.xuexiang.xui.utils.Utils.getScreenHeight(this@JhRegisterVehicleActivity) - StatusBarUtils.getStatusBarHeight(this@JhRegisterVehicleActivity))

        // Shows the sample picture for the slot being filled. Both road certificate sides share
        // the same sample, and a code without a branch leaves the sample views as the layout
        // defines them.
        when (selectImageType) {
            IDFRONT -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_driving_license)
            }
            IDBACK -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_driving_license_back)
            }
            IDBACK2 -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_driving_license_exp)
            }
            DRIVERLICENSEFRONT -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_road_transport)
            }
            DRIVERLICENSEFRONT_BACK -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_road_transport)
            }
            QUALIFICATIONCERTIFICATE -> {
                mSimpleTitle.visibility = View.VISIBLE
                mSimpleImage.visibility = View.VISIBLE
                mSimpleImage.setBackgroundResource(R.drawable.jh_truck)
            }
        }
        // 设置背景为透明
        pop!!.setBackgroundDrawable(ColorDrawable(0))
        // 设置点击外部可消失
        pop!!.isOutsideTouchable = true
        // 设置可以获取集点
        pop!!.isFocusable = true
        // 设置蒙版
        val lp = getWindow().getAttributes()
        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // restores full opacity, including when an outside touch closes the popup.
        lp.alpha = 0.5f
        getWindow().setAttributes(lp)
        // 监听消失，取消蒙版
        pop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val lp = getWindow().getAttributes()
                lp.alpha = 1.0f
                getWindow().setAttributes(lp)
            }
        })

        //  animationStyle
        if (pop != null) {
            pop!!.setAnimationStyle(R.style.main_menu_photo_anim)
        }
        //展示在布局最下方
        if (pop != null) {
            // Anchored to the decor view at the bottom, with no offset.
            pop!!.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0)
        }
        /**
         * 点击事件
         */
        val ocl = View.OnClickListener { v ->
            when (v.getId()) {
                // Album: opens the gallery for images with request code CHOOSE_REQUEST, which
                // onActivityResult matches. Cropping and built-in compression are off, so any size
                // reduction happens in zipImage.
                R.id.tv_album -> {
                    // 进入相册
                    PictureSelector.create(getActivityContext())
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .theme(R.style.picture_default_style) // 主题样式设置
                        .isWeChatStyle(true)// 是否开启微信图片选择风格
                        .isUseCustomCamera(false) // 是否使用自定义相机  false为使用系统相机
                        .setLanguage(0) // 设置语言
                        .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                        .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪主题
                        .setPictureWindowAnimationStyle(windowAnimationStyle)// 自定义页面启动动画
                        .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                        .maxSelectNum(maxSelectNum)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .maxVideoSelectNum(1)// 视频最大选择数量，如果没有单独设置的需要，则规则以 maxSelectNum 为准
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .setRequestedOrientation(5)// 横屏或竖屏选择 ActivityInfo
                        .isOriginalImageControl(false)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                        .selectionMode(2)// 多选or单选
                        .isSingleDirectReturn(false)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(false)// 是否可预览视频
                        .enablePreviewAudio(false) // 是否可播放音频
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .enableCrop(false)// 是否裁剪
                        .compress(false)// 是否压缩
                        .compressQuality(80)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(true)//压缩 是否开启同步还是异步 可选 默认同步
                        .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音
                        .cutOutQuality(90)// 裁剪输出质量
                        .minimumCompressSize(100000)// 小于该值的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
                }
                // Camera: opens the system camera with request code REQUEST_CAMERA, which the
                // camera branch of onActivityResult handles. As with the album, cropping and
                // compression are off here.
                R.id.tv_camera -> {
                    // 进入相机
                    PictureSelector.create(getActivityContext())
                        .openCamera(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .theme(R.style.picture_default_style) // 主题样式设置
                        .isWeChatStyle(true)// 是否开启微信图片选择风格
                        .isUseCustomCamera(false) // 是否使用自定义相机  false为使用系统相机
                        .setLanguage(0) // 设置语言
                        .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                        .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪主题
                        .setPictureWindowAnimationStyle(windowAnimationStyle)// 自定义页面启动动画
                        .isWithVideoImage(false)// 图片和视频是否可以同选,只在ofAll模式下有效
                        .maxSelectNum(maxSelectNum)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .setRequestedOrientation(5)// 横屏或竖屏选择 ActivityInfo
                        .isOriginalImageControl(false)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                        .selectionMode(1)// 多选or单选
                        .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(false)// 是否可预览视频
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .enableCrop(false)// 是否裁剪
                        .compress(false)// 是否压缩
                        .synOrAsy(false)//压缩 是否开启同步还是异步 可选 默认同步
                        .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                        .isGif(false)// 是否显示gif图片
                        .openClickSound(false)// 是否开启点击声音
                        .previewEggs(true)// 预览图片时是否增强左右滑动体验
                        .forResult(PictureConfig.REQUEST_CAMERA)//结果回调onActivityResult code
                }
                R.id.tv_cancel -> {
                }
            }
            // Runs after every button, so the popup closes once the picker has started or when
            // cancel is tapped.
            closePopupWindow()
        }
        mAlbum.setOnClickListener(ocl)
        mCamera.setOnClickListener(ocl)
        mCancel.setOnClickListener(ocl)
    }

    fun getActivityContext(): JhRegisterVehicleActivity {
        // Returns this activity typed as itself; it serves as the Context and Activity for the
        // picker and permission helpers.
        return this
    }
}
