/*
 * Runs a rating screen for one shipment: it loads the person to be rated, shows their name, level,
 * score and avatar, and collects star ratings, free text, two switches and up to four photos. On
 * create, loadData fetches the record into detail and setData fills the header, while the photo
 * grid is wired to a bottom popup that opens PictureSelector. Picker results come back through
 * onActivityResult into selectUploadingList, and selectUploadingAllList is the list the adapter
 * displays. Submitting runs compressReceipt, then compressWithRx if needed, then uploadAllImage,
 * which stores the upload result in oncePic and calls submitData. submitData then validates with
 * checkRating, builds the request with getSubmitData and posts it.
 */
package com.qd.ui.jhconsignoractivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import co.metalab.asyncawait.async

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.previewlibrary.GPreviewBuilder
import com.qd.api.json.CommentUserInfo
import com.qd.jhtmsdriver.R
import com.qd.ui.GlideEngine
import com.qd.ui.Ratingbar.BaseRatingBar
import com.qd.ui.adapter.FullyGridLayoutManager
import com.qd.ui.adapter.LoadOrUnloadImageAdapter
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.QdUtils
import com.qd.ui.biz.Utils
import com.qd.ui.data.LoadOrUnloadImages
import com.qd.ui.data.UserViewInfo
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.viewlibrary.GlideUtils
import com.qd.viewlibrary.PhotoUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import top.zibin.luban.Luban

/**
 * Two image lists are kept in step: selectUploadingList holds the picker's LocalMedia items used
 * for upload, and selectUploadingAllList holds the display entries that feed the adapter and
 * preview.
 */
class JhCommentActivity : BaseActivity() {
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    private var mPictureParameterStyle: PictureParameterStyle? = null
    /**
     * Holds the popup while it is showing; closePopupWindow sets it back to null, so each showPop
     * builds a new one.
     */
    private var pop: PopupWindow? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    /**
     * This same list instance is handed to the adapter, so in-place changes appear after
     * notifyDataSetChanged. Entries typed 1 are local picks and entries typed 2 come from
     * cargoPhotoPaths.
     */
    private var selectUploadingAllList: ArrayList<LoadOrUnloadImages> = ArrayList()
    /**
     * One cap of 4 is used both as the adapter's selectMax and as the picker's maxSelectNum
     * through getCanSelectMaxCount.
     */
    private val maxSelectNum = 4
    /**
     * Null until loadData parses the first array element; getSubmitData falls back to an id of -1
     * and an empty name while it is null.
     */
    var detail: CommentUserInfo? = null
    private var mHandlingChargesAdapter: LoadOrUnloadImageAdapter? = null
    private var mHandlingChargesRecyclerView: RecyclerView? = null
    private var previewImageType = -1
    /**
     * Set from the adapter's add click and passed to the merge methods when picker results arrive.
     */
    private var selectImageType = -1
    /**
     * The photos that compressReceipt turns into files. A gallery result replaces the whole list,
     * and each camera shot is appended to it.
     */
    private var selectUploadingList: ArrayList<LocalMedia> = ArrayList()
    /**
     * Paths listed ahead of local picks as type 2 entries; the preview opens them through a server
     * address instead of a local path.
     */
    private var cargoPhotoPaths: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this,this.resources.getColor(R.color.default_blue))//状态颜色
        StatusBarUtil.setStatusBarTextColor(this)//状态字体黑色
        setContentView(R.layout.activity_jh_comment);
        // Defaults to -1 when the extra is absent, and this value goes into both the load and
        // submit requests.
        shipmentID = intent.getIntExtra("shipmentID", -1);
        // shipmentNo is overwritten only for a non-empty extra, so it keeps "" otherwise and the
        // !! cannot throw.
        if (intent.getStringExtra("shipmentNo").isNullOrEmpty() == false) {
            shipmentNo = intent.getStringExtra("shipmentNo")!!
        }
        // When userId is 4, the fourth rating row is shown and all four labels are set. When it is
        // 3, the fourth row is hidden and three labels are set. Any other value keeps the layout's
        // defaults.
        if (restApi.userId == 4) {
            findViewById<LinearLayout>(R.id.rating_bar_d_layout).visibility=View.VISIBLE
            findViewById<TextView>(R.id.rating_bar_a_tv).text = "运输效率"
            findViewById<TextView>(R.id.rating_bar_b_tv).text = "运输安全"
            findViewById<TextView>(R.id.rating_bar_c_tv).text = "服务质量"
            findViewById<TextView>(R.id.rating_bar_d_tv).text = "满意度"
        }
        else if (restApi.userId == 3) {
            findViewById<LinearLayout>(R.id.rating_bar_d_layout).visibility=View.GONE
            findViewById<TextView>(R.id.rating_bar_a_tv).text = "装卸效率"
            findViewById<TextView>(R.id.rating_bar_b_tv).text = "诚信度"
            findViewById<TextView>(R.id.rating_bar_c_tv).text = "满意度"
        }
        // For userId 3 or 5, the quick-phrase row is hidden and the evaluation box loses its hint.
        if(restApi.userId==3 || restApi.userId==5)
        {
            findViewById<LinearLayout>(R.id.personality_ll).visibility=View.GONE
            findViewById<EditText>(R.id.et_evaluate).hint=""
        }
        //滑动返回
        SlideBack.with(this)
            .haveScroll(true)
            .callBack(object : SlideBackCallBack {
                override fun onSlideBack() {
                    finish()
            }
        }).register()

        // The loading state is shown before the first fetch. The retry button calls loadData
        // again, which again ends in either showContent or showError.
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        loadData()
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                    loadData()
            }
        })
        // Each quick-phrase button appends a space and its phrase to the current text. An empty
        // box becomes " 准时", and tapping twice adds the phrase twice.
        findViewById<TextView>(R.id.punctuality_view).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val text = findViewById<EditText>(R.id.et_evaluate).text.toString()
                    findViewById<EditText>(R.id.et_evaluate).setText(text + " 准时")
            }
        })
        findViewById<TextView>(R.id.standard_view).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val text = findViewById<EditText>(R.id.et_evaluate).text.toString()
                findViewById<EditText>(R.id.et_evaluate).setText(text + " 规范专业")
            }
        })
        findViewById<TextView>(R.id.trustworthy_view).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val text = findViewById<EditText>(R.id.et_evaluate).text.toString()
                findViewById<EditText>(R.id.et_evaluate).setText(text + " 守信用")
            }
        })
        // Only onTextChanged does work. The counter shows s.length, so appended phrases and their
        // leading spaces are counted too.
        findViewById<EditText>(R.id.et_evaluate).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(R.id.account_words_view).text = s.length.toString()
            }
        })
        // Submit is routed through OnMultiClickListener, created with 800, instead of a plain
        // click listener.
        findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener(object :OnMultiClickListener(800){
            override fun onMultiClick(v: View) {
                submit()
            }
        })

        // The grid is built last, after the rating rows and listeners are configured.
        loadImageRecyclerView()
    }

    /**
     * Sets up a three-column grid whose adapter shares selectUploadingAllList by reference and
     * receives the add, delete and item-click callbacks defined below. The adapter id is 1, and
     * the delete callback acts only when which is 1.
     */
    private fun loadImageRecyclerView() {
        //凭证图片
        mHandlingChargesRecyclerView = findViewById<View>(R.id.load_bill_recycler) as RecyclerView
        val fullyGridLayoutManager =
            FullyGridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        mHandlingChargesRecyclerView?.layoutManager = fullyGridLayoutManager

        mHandlingChargesAdapter = LoadOrUnloadImageAdapter(this, onAddPicClickListener)
        mHandlingChargesAdapter?.list = this.selectUploadingAllList
        mHandlingChargesAdapter?.id = 1
        mHandlingChargesAdapter?.setmOnDeletePicClickWithIdListener(mOnDeletePicClickWithIdListener)
        mHandlingChargesAdapter?.setmOnAddPicClickWithIdListener(onAddPicClickWithIdListener)
        mHandlingChargesAdapter?.selectMax = maxSelectNum
        mHandlingChargesRecyclerView?.adapter = mHandlingChargesAdapter
        mHandlingChargesAdapter!!.setOnItemClickListener(object :
            LoadOrUnloadImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // Preview opens only when there is at least one entry, and position indexes the
                // same list that is passed to the preview.
                if (selectUploadingAllList.size > 0) {
                    previewImageType = 1
                    showPreviewAllImage(position, selectUploadingAllList)
                }
            }
        })
        mHandlingChargesAdapter?.notifyDataSetChanged()
    }

    /**
     * The popup opens only when both read and write storage permissions are granted. Otherwise
     * both are requested under request code 1 and no popup is shown on this tap.
     */
    private fun showSelectImage() {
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
                getActivityContext() as Activity?, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * Turns each display entry into a preview item in the same order, so position points at the
     * tapped image. A type 1 entry keeps its local path, and any other type gets a server download
     * address built from QdUtils.getImageOnServer.
     */
    private fun showPreviewAllImage(
        position: Int,
        selectList: ArrayList<LoadOrUnloadImages>
    ) {
        val userlist = ArrayList<UserViewInfo>()
        selectList.forEach {
            if (it.type == 1) {
                userlist.add(UserViewInfo(it.path))
            } else {
                userlist.add(UserViewInfo("https://www.files.example/handler/doc/get?path=" + QdUtils.getImageOnServer(it.path)))
            }
        }
        GPreviewBuilder.from(this)
            .setData(userlist)
            .setCurrentIndex(position)
            .setSingleFling(true)
            .setType(GPreviewBuilder.IndicatorType.Number)
            .start()
    }

    /**
     * 凭证上传监听
     */
    private val onAddPicClickListener = object :
        LoadOrUnloadImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {

        }
    }

    private val onAddPicClickWithIdListener = object :
        LoadOrUnloadImageAdapter.onAddPicClickWithIdListener {
        // Records which grid asked for a photo before the permission check, so the merge step that
        // follows the picker result can read it.
        override fun onAddPicClickWithId(type: Int) {
            selectImageType = type
            showSelectImage()
        }
    }
    private val mOnDeletePicClickWithIdListener =
        object : LoadOrUnloadImageAdapter.onDeletePicClickWithIdListener {
            // Acts only for which == 1. Type 1 removes the first selectUploadingList item whose
            // path matches, using androidQToPath above API 28 (P) and path otherwise, which is the
            // same rule mergeImagePath used to build the displayed path. Any other type removes
            // from cargoPhotoPaths. Returning right after removeAt stops the loop before shifted
            // indices are read, and removes at most one match.
            override fun onDeletePicClickWithId(which: Int, type: Int, path: String) {
                if (which == 1) {
                    when (type) {
                        1 -> {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                for (i in selectUploadingList.indices) {
                                    if (selectUploadingList[i].androidQToPath == path) {
                                        selectUploadingList.removeAt(i);
                                        return
                                    }
                                }
                            } else {
                                for (i in selectUploadingList.indices) {
                                    if (selectUploadingList[i].path == path) {
                                        selectUploadingList.removeAt(i);
                                        return
                                    }
                                }
                            }
                        }
                        else -> {
                            for (i in cargoPhotoPaths.indices) {
                                if (cargoPhotoPaths[i] == path) {
                                    cargoPhotoPaths.removeAt(i);
                                    return
                                }
                            }
                        }
                    }

                }
            }
        }

    /**
     * Builds the loadData request from shipmentID, restApi.userType and restApi.token;
     * LinkedHashMap keeps the keys in insertion order.
     */
    private fun getMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map.put("shipmentID", shipmentID)
        map.put("type", restApi.userType)
        map.put("token", restApi.token)
        return map
    }

    var shipmentID: Int = -1
    var shipmentNo: String = ""
    /**
     * await runs fetchCommentInfo off the main thread, and the rest of the block resumes on it to
     * update views. A code of 1 with a non-empty JSONArray parses element 0 into detail and shows
     * content. An empty array or null data shows the error view. Any other code shows the error
     * view and toasts the server message, stays silent for "logout", and uses a fixed text when
     * the message is empty or null.
     */
    private fun loadData() {
        val map = getMap()
        async(this) {
            val result = await { fetchCommentInfo(map) }
            if (result.code == 1) {
                if (result.data != null) {
                    val array = result.data as JSONArray
                    if (array.size == 0) {
                        findViewById<MultipleStatusView>(R.id.frame_root).showError()
                    } else {
                        val data = array[0] as JSONObject
                        detail = JSON.toJavaObject(data, CommentUserInfo::class.java)
                        setData()
                        findViewById<MultipleStatusView>(R.id.frame_root).showContent()
                    }
                } else {
                    findViewById<MultipleStatusView>(R.id.frame_root).showError()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.frame_root).showError()
                if (result.message != null) {
                    if (result.message.equals("logout")) {
                    } else {
                        if (result.message.isNullOrEmpty()) {
                            XToast.warning("获取信息出错")
                        } else {
                            XToast.warning(result.message)
                        }
                    }
                } else {
                    Log.e("BaseActivity", "获取信息出错")
                    XToast.error("获取信息出错")
                }
            }
        }
    }

    /**
     * Fills the header from detail, writing "" for any null or empty field so values from an
     * earlier load do not remain.
     */
    fun setData() {
        if (detail != null) {
            if (!detail!!.customerName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.driver_name_view).text = detail!!.customerName
            } else {
                findViewById<TextView>(R.id.driver_name_view).text = ""
            }
            //等级
            if (!detail!!.status.isNullOrEmpty()) {
                findViewById<TextView>(R.id.rz_tv).text = detail!!.status
            } else {
                findViewById<TextView>(R.id.rz_tv).text = ""
            }
            //总体评分
            if (!detail!!.assess.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_rating_my).text =
                    String.format("%.1f", detail!!.assess.toDouble())
            } else {
                findViewById<TextView>(R.id.tv_rating_my).text = ""
            }
            if (!detail!!.assess.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_rating_my).text =
                    String.format("%.1f", detail!!.assess.toDouble())
            } else {
                findViewById<TextView>(R.id.tv_rating_my).text = ""
            }

            //头像
            if (!detail!!.photo.isNullOrEmpty()) {
                GlideUtils.initImageWithFileCache(
                    this,
                    Utils.getServerImage(detail!!.photo.split("=").last()), findViewById(R.id.tv_user_icon)
                )
            }
        }

    }

    /**
     * Returns false at the first failed rule after showing its toast. Ratings are truncated by
     * toInt, so 0.5 counts as 0 and fails. userId 4 checks four bars and userId 3 checks three;
     * other ids skip the bar checks.
     */
    private fun checkRating(): Boolean {
        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt() <= 0) {
            if (restApi.userId == 4) {
                XToast.warning("运输效率未评分无法提交")
                return false
            }
            if (restApi.userId == 3) {
                XToast.warning("装卸效率未评分无法提交")
                return false
            }
        }
        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt() <= 0) {
            if (restApi.userId == 4) {
                XToast.warning("运输安全未评分无法提交")
                return false
            }
            if (restApi.userId == 3) {
                XToast.warning("诚信度未评分无法提交")
                return false
            }
        }

        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt() <= 0) {
            if (restApi.userId == 4) {
                XToast.warning("服务质量未评分无法提交")
                return false
            }
            if (restApi.userId == 3) {
                XToast.warning("满意度未评分无法提交")
                return false
            }
        }
        if(restApi.userId==4)
        {
            if (findViewById<BaseRatingBar>(R.id.evaluate_rating_d_bar).rating.toInt() <= 0) {
                XToast.warning("满意度未评分无法提交")
                return false
            }
        }
       // Photos may be skipped only when both switches are on. Otherwise oncePic must be
       // non-empty, and uploadAllImage has just set it from the upload result, or to "" if there
       // was nothing to upload.
       if(findViewById<Switch>(R.id.switch1).isChecked==true && findViewById<Switch>(R.id.switch2).isChecked==true)
        {

        }
        else
        {
            if(oncePic.isEmpty())
            {
                XToast.warning("请上传评价图片")
                return false
            }
        }
        return true
    }

    /**
     * Starts the chain compressReceipt → optional compressWithRx → uploadAllImage → submitData, so
     * images are uploaded before checkRating runs.
     */
    fun submit()
    {
        compressReceipt()
    }

    /**
     * Builds the comment request from the current screen state and the fields set during loading
     * and upload.
     */
    private fun getSubmitData(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map.put("type", "appraise")
        map.put("personType", restApi.userType)
        map.put("shipmentID", shipmentID)
        map.put("shipmentNo", shipmentNo)

        if (detail != null) {
            map.put("evaluatedPersonID", detail!!.scustomerID)
            if (!detail!!.customerName.isNullOrEmpty()) {
                map.put("evaluatedPerson", detail!!.customerName)
            } else {
                map.put("evaluatedPerson", "")
            }
        } else {
            map.put("evaluatedPersonID", -1)
            map.put("evaluatedPerson", "")
        }
        if (!restApi.name.isNullOrEmpty()) {
            map.put("assessPerson", restApi.name)
        } else {
            map.put("assessPerson", "")
        }
        if (findViewById<EditText>(R.id.et_evaluate).text.toString().isNotEmpty()) {
            map.put("rateReason", findViewById<EditText>(R.id.et_evaluate).text.toString())
        } else {
            map.put("rateReason", "")
        }
        // For userId 4, bar b goes to scoreD, a to scoreE, c to scoreF and d to scoreG, with A–C
        // sent as "". For userId 3, b goes to scoreA, a to scoreB and c to scoreC, with D–G sent
        // as "". Other ids send no score keys.
        if (restApi.userId == 4) {
            map.put("scoreA", "")
            map.put("scoreB", "")
            map.put("scoreC", "")
            map.put("scoreD", findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt())
            map.put("scoreE", findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt())
            map.put("scoreF", findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt())
            map.put("scoreG", findViewById<BaseRatingBar>(R.id.evaluate_rating_d_bar).rating.toInt())
        }
        if(restApi.userId==3) {
            map.put("scoreA", findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt())
            map.put("scoreB", findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt())
            map.put("scoreC", findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt())
            map.put("scoreD", "")
            map.put("scoreE", "")
            map.put("scoreF", "")
            map.put("scoreG", "")
        }
        // Each switch is sent as "1" when on and "2" when off.
        if(findViewById<Switch>(R.id.switch1).isChecked==true)
        {
            map.put("signerPresent","1")
        }
        else
        {
            map.put("signerPresent","2")
        }
        if(findViewById<Switch>(R.id.switch2).isChecked==true)
        {
            map.put("pavementGood","1")
        }
        else
        {
            map.put("pavementGood","2")
        }
        map.put("oncePic",oncePic)
        map.put("anonymous",true)
        map.put("assessPersonID",restApi.userIdServer)
        map.put("token", restApi.token)
        return map
    }
    /**
     * Validation comes first, and a failure returns before the "提交中" message is shown. Only code 1
     * with data equal to "success" shows success and finishes. Every other path hides the loading
     * view and toasts the server message, stays silent for "logout", and falls back to "评论出错" when
     * the message is empty.
     */
    fun submitData() {
        if (!checkRating()) return
            showMessage("提交中")
            val map = getSubmitData()
        async(this) {
            val result = await { fetchSetComment(map) }
            if (result.code == 1) {
                if (result.data != null) {
                    val data = result.data as String
                    if (data.equals("success")) {
                        hideLoadingView()
                        XToast.success("评论成功")
                        finish()
                    } else {
                        if (result.message.isNullOrEmpty()) {
                            XToast.warning("评论出错")
                        } else {
                            if (result.message.equals("logout")) {
                            } else {
                                XToast.warning(result.message)
                            }
                        }
                        hideLoadingView()
                    }
                } else {
                    if (result.message.isNullOrEmpty()) {
                        XToast.warning("评论出错")
                    } else {
                        if (result.message.equals("logout")) {
                        } else {
                            XToast.warning(result.message)
                        }
                    }
                    hideLoadingView();
                }
            } else {
                if (result.message.isNullOrEmpty()) {
                    XToast.warning("评论出错")
                } else {
                    if (result.message.equals("logout")) {
                    } else {
                        XToast.warning(result.message)
                    }
                }
                hideLoadingView();
            }
        }
    }
    /**
     * Files small enough to upload as they are; rebuilt on every submit.
     */
    private var originReceiptFileList: ArrayList<File> = ArrayList()
    /**
     * Luban output for the larger files; replaced by compressWithRx on success.
     */
    private var compressedReceiptFileList: ArrayList<File> = ArrayList()
    /**
     * Sorts the picks by size. kb is the byte length shifted right by 10, which is bytes divided
     * by 1024, rounded down. A 600000-byte file gives 585, which is above 520, so it is
     * compressed. A 500000-byte file gives 488, so it is uploaded unchanged. A missing file has
     * length 0 and counts as small.
     */
    private fun compressReceipt() {
        // 每次提交重新收集，避免重复上传上一次的图片
        originReceiptFileList.clear()
        compressedReceiptFileList.clear()
        var photos = ArrayList<String>()
        for (item in selectUploadingList) {
            var photoFile: File?
            photoFile = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                File(item.androidQToPath)
            else
                File(item.path)
            val kb = (photoFile!!.length()) shr 10
            if (kb > 520) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    photos.add(item.androidQToPath)
                } else {
                    photos.add(item.path)
                }
            } else {
                originReceiptFileList.add(photoFile!!)
            }
        }
        // Both branches end in nextCompressImages: directly here, or after compression succeeds.
        if (photos.isEmpty()) {//不需要压缩
            nextCompressImages()
        } else {
            compressWithRx(photos)
        }
    }

    /**
     * 压缩完成后的下一步：上传图片
     */
    private fun nextCompressImages() {
        uploadAllImage()
    }

    @SuppressLint("CheckResult")
    private fun compressWithRx(photos: List<String>) {
        Log.d("BaseActivity", "压缩图片")
        Flowable.just(photos)
            .observeOn(Schedulers.io())
            .map {
                Luban.with(getActivityContext())
                    .ignoreBy(500)
                    .setTargetDir(PhotoUtil.getThumbnailPathDir(this))
                    .load(it)
                    .get()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { list ->
                    compressedReceiptFileList.clear()
                    compressedReceiptFileList.addAll(list)
                    nextCompressImages()
                },
                Consumer { t: Throwable ->
                    t.printStackTrace()
                    Toast.makeText(
                        this, t.localizedMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            )
    }
    /**
     * 上传图片
     */
    private fun uploadAllImage() {
        // The upload order is originals first, then compressed files, so it can differ from the
        // order in which photos were picked.
        var filePathList: ArrayList<String> = ArrayList();
        originReceiptFileList.forEach {
            filePathList.add(it.absolutePath)
        }
        compressedReceiptFileList.forEach {
            filePathList.add(it.absolutePath)
        }
        async(this) {
            // oncePic is reset on every attempt so a value from an earlier submit is not sent
            // again. With no files, the upload is skipped and submitData runs with oncePic as "",
            // which passes checkRating only if both switches are on.
            oncePic=""
            if (filePathList.size > 0) {
                val result = await() {
                    restApi.uploadMultiImage(filePathList)
                }
                if (result.code == 1) {
                    //主线程
                    result.data?.also { it ->
                        oncePic = it as String
                    }
                } else {
                    // A failed upload ends the chain here, and the user must tap submit again.
                    hideLoadingView()
                    XToast.warning("上传图片失败,重新提交")
                    return@async
                }
            }
            submitData()
        }
    }
    /**
     * Holds the string returned by uploadMultiImage and is sent as the "oncePic" field.
     */
    private var oncePic: String = ""
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The title bar's apply action is hidden and the title is set from R.string.comment.
        mTitleBar.setHideApply()
        mTitleBar.setTitleName(getString(R.string.comment))
    }
    override fun onDestroy() {
        // Undoes the SlideBack registration made in onCreate, before the base class tears down.
        SlideBack.unregister(this)
        super.onDestroy()
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves both lists unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(
            "BaseActivity",
            "返回值:requestCode" + requestCode.toString()
        );
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //从相册回来的
                PictureConfig.CHOOSE_REQUEST -> {
                    // The gallery was opened with the current selection preselected, so its result
                    // is the full new set and replaces the old one.
                    val selectList: List<LocalMedia> =
                        PictureSelector.obtainMultipleResult(data)
                    addImageToRecyclerView(selectList)
                }
                //拍照回来的
                PictureConfig.REQUEST_CAMERA -> {
                    // Each camera item is appended to the existing picks.
                    val mediaList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    for (item in mediaList) {
                        addCameraImageToRecyclerView(item)
                    }
                }
            }
        }
    }

    /**
     * Replaces the selection with the gallery result and rebuilds the display list from scratch.
     */
    private fun addImageToRecyclerView(
        selectImageList: List<LocalMedia>
    ) {
        selectUploadingList.clear();
        selectUploadingList.addAll(selectImageList)
        mergeAllImagePath(this.selectImageType);
    }

    /**
     * Appends one camera shot to both lists and then refreshes the adapter with the shared display
     * list.
     */
    private fun addCameraImageToRecyclerView(item: LocalMedia) {
        selectUploadingList!!.add(item)
        mergeImagePath(this.selectImageType, item);
        mHandlingChargesAdapter?.setList(this.selectUploadingAllList);
        mHandlingChargesAdapter?.notifyDataSetChanged();
    }

    private fun mergeImagePath(type: Int, item: LocalMedia) {
        // Chooses the displayed path with the API 28 rule that delete and compress also use, so a
        // path match between them is possible.
        val resultPath: String = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            item.androidQToPath;
        } else {
            item.path;
        }
        selectUploadingAllList.add(LoadOrUnloadImages(1, resultPath));
    }

    /**
     * Rebuilds the display list with cargoPhotoPaths first as type 2, then local picks as type 1.
     * One cargo path and two picks give types [2, 1, 1] at positions 0–2, which the preview
     * indexes directly.
     */
    private fun mergeAllImagePath(type: Int) {
        selectUploadingAllList.clear();
        cargoPhotoPaths.forEach {
            selectUploadingAllList.add(LoadOrUnloadImages(2, it));
        }
        var resultPath: String;
        selectUploadingList?.forEach {
            resultPath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                it.androidQToPath;
            } else {
                it.path;
            }
            selectUploadingAllList.add(LoadOrUnloadImages(1, resultPath));
        }
        mHandlingChargesAdapter?.setList(this.selectUploadingAllList);
        mHandlingChargesAdapter?.notifyDataSetChanged();
    }
    /**
     * 弹出底部框
     */
    private fun showPop() {
        // Inflates the bottom menu and dims the activity window to alpha 0.5. The dismiss listener
        // restores 1, so every path that dismisses the popup also undims the window.
        val bottomView: View =
            View.inflate(getActivityContext(), R.layout.jh_layout_bottom_dialog, null);
        val mAlbum = bottomView.findViewById<TextView>(R.id.tv_album);
        val mCamera = bottomView.findViewById<TextView>(R.id.tv_camera);
        val mCancel = bottomView.findViewById<TextView>(R.id.tv_cancel);
        pop = PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, outside touch and focus let a tap outside or the back key
        // dismiss the popup.
        pop!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop!!.setOutsideTouchable(true)
        pop!!.setFocusable(true)
        //设置屏幕透明度
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = 0.5f
        window.attributes = lp
        //窗口关闭事件
        pop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val lp: WindowManager.LayoutParams = window.attributes
                lp.alpha = 1f
                window.attributes = lp
            }
        })
        //设置窗口弹出动画
        pop!!.setAnimationStyle(R.style.main_menu_photo_anim)
        //设置窗口位置
        pop!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        // Reads the current selection and cap on each click. Album opens the gallery with the
        // current picks preselected, camera opens the capture screen, and cancel does nothing
        // itself. All three then close the popup.
        val onClickListener = View.OnClickListener { v ->
            val selectList: ArrayList<LocalMedia> =
                getSelectLocalMediaList();
            val maxSelectNum: Int = getCanSelectMaxCount();
            when (v.id) {
                R.id.tv_album -> {
                    PictureSelector.create(getActivityContext())
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)
                        .isWeChatStyle(true)
                        .isUseCustomCamera(false)
                        .setLanguage(0)
                        .setPictureStyle(mPictureParameterStyle)
                        .setPictureCropStyle(mCropParameterStyle)
                        .setPictureWindowAnimationStyle(
                            windowAnimationStyle
                        ) // 自定义相册启动退出动画
                        .isWithVideoImage(true)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .maxVideoSelectNum(1)
                        .imageSpanCount(4)
                        .isReturnEmpty(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isSingleDirectReturn(false)
                        .previewImage(true)
                        .previewVideo(false)
                        .enablePreviewAudio(false)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(false)
                        .compressQuality(80)
                        .synOrAsy(true)
                        .withAspectRatio(16, 9)
                        .hideBottomControls(true)
                        .isGif(false)
                        .freeStyleCropEnabled(false)
                        .circleDimmedLayer(false)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .openClickSound(false)
                        .selectionMedia(selectList)
                        .cutOutQuality(90)
                        .minimumCompressSize(100000)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                }
                R.id.tv_camera -> {
                    PictureSelector
                        .create(getActivityContext())
                        .openCamera(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)
                        .isWeChatStyle(true) // 是否使用微信图片选择风格
                        .isUseCustomCamera(false)
                        .setLanguage(0)
                        .setPictureStyle(mPictureParameterStyle)
                        .setPictureCropStyle(mCropParameterStyle)
                        .setPictureWindowAnimationStyle(windowAnimationStyle)
                        .isWithVideoImage(false) // 图片和视频是否可以同选
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .isReturnEmpty(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                        .isOriginalImageControl(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isSingleDirectReturn(false)
                        .previewImage(true)
                        .previewVideo(false)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(false)
                        .synOrAsy(false)
                        .withAspectRatio(16, 9)
                        .hideBottomControls(false)
                        .isGif(false)
                        .openClickSound(false)
                        .previewEggs(true)
                        .forResult(PictureConfig.REQUEST_CAMERA)
                }
                // Cancel needs no action of its own, because closePopupWindow below dismisses the
                // popup for every button.
                R.id.tv_cancel -> {

                }
            }
            // Dismissing here also fires the listener that restores the window alpha.
            closePopupWindow();
        }
        mAlbum.setOnClickListener(onClickListener)
        mCamera.setOnClickListener(onClickListener)
        mCancel.setOnClickListener(onClickListener)
    }

    /**
     * 选择的最大张数
     */
    private fun getCanSelectMaxCount(): Int {
        return maxSelectNum
    }

    /**
     * Dismisses the popup only while it is showing, then drops the reference so that showPop
     * creates a new popup next time.
     */
    private fun closePopupWindow() {
        if (pop != null && pop!!.isShowing()) {
            pop!!.dismiss()
            pop = null
        }
    }

    /**
     * 加载本地集合
     */
    private fun getSelectLocalMediaList():
            ArrayList<LocalMedia> {
        return selectUploadingList
    }
    /**
     * Returns this activity, typed as JhCommentActivity, for the picker, permission and
     * compression calls.
     */
    private fun getActivityContext(): JhCommentActivity {
        return this;
    }
}
