/*
 * Provides the bank-card maintenance screen, where the user enters or previews an account number,
 * holder name, ID number, bank, phone and address, plus photos of both sides of an ID card. Images
 * flow from a bottom popup into PictureSelector, come back through onActivityResult, go through
 * zipImage (Luban compression only above 520 KiB), and are then handed to an upload coroutine. The
 * shared selectImageType field, set by each click handler before the picker opens, decides which
 * slot later callbacks fill: showPop, phraseImage, showImage and setImagePath all branch on it.
 * The bank name is picked in a searchable bottom sheet built from configItemList. Submission
 * checks the required fields, then requires the chosen bank name to have an id in mapBankMap, and
 * only then builds the request map and runs the submit coroutine.
 */
package com.qd.ui.jhdriveractivity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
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
import com.luck.picture.lib.tools.PictureFileUtils
import com.qd.api.json.BankInfo
import com.qd.api.json.ConfigItem
import com.qd.data.DiscountInfo
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseActivity
import com.qd.ui.data.Config
import com.qd.ui.data.PreviewBankInfo
import com.qd.ui.layout.RightDrawEditText
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.viewlibrary.GlideUtils
import com.qd.viewlibrary.PhotoUtil
import com.qd.viewlibrary.SelectTruckListViewAdapter
import com.qd.jhtmsdriver.R
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.utils.XKeyboardUtils
import com.youth.xframe.widget.XToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import top.zibin.luban.Luban

class JhBankActivity : BaseActivity() {

    /**
     * Read from the "isPreview" intent extra. When true, onCreate disables the main inputs,
     * setBankInfo returns without writing, and getSubmitMap sends previewBankInfo.bankId as
     * accountID if Config.UPDATEACCOUNT is set.
     */
    private var isPreview = false

    /**
     * These three picker styles are built once in getDefaultStyle and passed to both the gallery
     * chain and the camera chain in showPop, so getDefaultStyle must run before the popup can be
     * opened.
     */
    private var mCropParameterStyle: PictureCropParameterStyle? = null
    private var mPictureParameterStyle: PictureParameterStyle? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    /**
     * Holds the popup created by each showPop call; closePopupWindow sets it back to null only
     * when the popup was still showing.
     */
    private var pop: PopupWindow? = null
    val TAG = "JhBankActivity"
    /**
     * Starts at 0 and is set to IDFRONT, IDBACK or BANKIMG just before showSelectImage. Callbacks
     * read it when they run, not when the pick started, so a result is routed to whatever slot was
     * chosen last.
     */
    var selectImageType: Int = 0
    /**
     * Backs the bank list in the bottom sheet; each entry is a DiscountInfo holding a bank's name
     * and id, and the checked position is -1 when nothing is chosen.
     */
    private var selectTruckListViewAdapter: SelectTruckListViewAdapter? = null
    /**
     * Used only by the camera chain; the gallery chain passes the literal 1 for the same limit.
     */
    private val maxSelectNum = 1
    /**
     * Written by setImagePath when the BANKIMG slot is active; it is not included in the submit
     * map.
     */
    private var backImageOnServerPath = ""
    /**
     * Starts as an empty object and is replaced by the serialized extra only in preview mode;
     * setData copies its fields into the form.
     */
    private var previewBankInfo = PreviewBankInfo()
    /**
     * Source list for the bank picker: refreshData and the search watcher rebuild the adapter from
     * it each time.
     */
    var configItemList = ArrayList<ConfigItem>()
    /**
     * The three values selectImageType can take after a tap; 0 matches none of them, so the when
     * blocks do nothing until a slot is chosen.
     */
    val IDFRONT = 1
    val IDBACK = 2
    val BANKIMG = 3

    /**
     * The order matters here: the theme is set before setContentView, the picker styles are built
     * before any listener can open the picker, and isPreview is read before the fields are wired.
     * The loading state is shown before loadData starts, and init wires the two delete buttons
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_bank)
        getDefaultStyle()
        // Swiping back finishes the activity; onDestroy unregisters this same registration.
        SlideBack.with(this).haveScroll(true)
            .callBack(object : SlideBackCallBack {
                override fun onSlideBack() {
                    finish()
                }
            })
            .register()
        isPreview = intent.getBooleanExtra("isPreview", false)
        if (isPreview) {
            // In preview mode the extra must be a PreviewBankInfo, because the cast has no
            // fallback.
            previewBankInfo = intent.getSerializableExtra("previewBankInfo") as PreviewBankInfo
            findViewById<EditText>(R.id.back_no_et).isEnabled = false
            findViewById<TextView>(R.id.scan_bank).isEnabled = false
            findViewById<EditText>(R.id.name_et).isEnabled = false
            findViewById<EditText>(R.id.id_number_et).isEnabled = false
            findViewById<RightDrawEditText>(R.id.bank_name_rd_et).isEnabled = false
        }
        // Created once per activity and reused by every bottom sheet, which resets its contents on
        // each open.
        selectTruckListViewAdapter = SelectTruckListViewAdapter(this)
        selectTruckListViewAdapter?.setShowType(2)
        findViewById<TextView>(R.id.scan_bank)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                selectImageType = BANKIMG
                showSelectImage()
            }
        })
        findViewById<RightDrawEditText>(R.id.bank_name_rd_et)?.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                showBottomSheetListDialog()
            }
        })
        findViewById<ImageView>(R.id.id_front_image).setOnClickListener(object : OnMultiClickListener(300) {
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
        findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                submitData()
            }
        })
        // A retry simply issues the same load request again with a freshly built map.
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener { loadData() })
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        loadData()
        init()
    }

    /**
     * Wires the delete buttons for the two ID photo slots.
     */
    private fun init() {
        // Deleting the front photo hides the chosen image and its delete button and shows the
        // placeholder again. It also clears both the local path and the server path, so
        // getSubmitMap then sends an empty idPic1.
        findViewById<LinearLayout>(R.id.id_front_image_del_ll_bank).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.id_front_select_image_bank).visibility = View.GONE
                findViewById<ImageView>(R.id.id_front_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.id_front_image_del_ll_bank).visibility = View.GONE
                idFrontPathInServer = ""
                idFrontPath = ""
            }
        })
        // Same reset for the back photo; after this, idPic2 is submitted as an empty string.
        findViewById<LinearLayout>(R.id.id_back_image_del_bank).setOnClickListener(object : OnMultiClickListener(300) {
            override fun onMultiClick(v: View) {
                findViewById<ImageView>(R.id.id_back_select_image_bank).visibility = View.GONE
                findViewById<ImageView>(R.id.id_back_image).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.id_back_image_del_bank).visibility = View.GONE
                idBackPathInServer = ""
                idBackPath = ""
            }
        })
    }

    /**
     * Builds the parameters for the initial "BankCard" load: the person type, token and both user
     * ids, all read from restApi at the moment of the call.
     */
    private fun getMap(): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["personType"] = restApi.userType
        map["type"] = "BankCard"
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        return map
    }

    /**
     * Reuses the search layout by hiding its expiry and title rows and relabelling it for banks.
     * On open, it resets the selection to -1 and fills the list through refreshData. The confirm
     * button copies the checked bank's name into the bank field, and the cancel button closes the
     * keyboard and then dismisses.
     */
    private fun showBottomSheetListDialog() {
        val dialog = BottomSheet(contentActivity)
        val view = LayoutInflater.from(contentActivity)
            .inflate(R.layout.jh_report_transport_capacity, null)
        view.findViewById<LinearLayout>(R.id.search_save_ll)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A value of -1 means nothing is checked, because the position is reset to -1
                    // on open and again on every text change; in that case the user gets a warning
                    // and the sheet stays open.
                    val position = selectTruckListViewAdapter?.getCheckedPosition()
                    if (position != -1) {
                        val item = selectTruckListViewAdapter?.getItem(position!!)
                        findViewById<RightDrawEditText>(R.id.bank_name_rd_et).setText(item?.name)
                        dialog.dismiss()
                    } else {
                        XToast.warning("请选择一个银行")
                    }
                }
            })
        //搜索编辑框
        val etSearch = view.findViewById<RightDrawEditText>(R.id.truck_no_et)
        view.findViewById<LinearLayout>(R.id.id_lose_efficacy_time_ll).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.search_title_ll).visibility = View.GONE
        val lv = view.findViewById<ListView>(R.id.search_result_lv)
        // Clears any selection left from a previous opening, because the adapter is shared across
        // openings.
        selectTruckListViewAdapter?.setmCheckedPosition(-1)
        lv?.setAdapter(selectTruckListViewAdapter)
        refreshData()
        view.findViewById<TextView>(R.id.title_text).setText("开户行搜索")
        view.findViewById<TextView>(R.id.search_title_tv).setText("开户行")
        etSearch?.setHint("请输入开户行")
        // Each change in the search text rebuilds the list and clears the checked position, so a
        // bank chosen before the text changed has to be chosen again.
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    // Filtering is a case-insensitive substring match. For example, typing "bank"
                    // keeps both "China Bank" and "BANK of X" and drops "Credit Union".
                    val containsList = configItemList.filter { it.name.contains(s.toString(), ignoreCase = true) }
                    selectTruckListViewAdapter?.clearAll()
                    selectTruckListViewAdapter?.setmCheckedPosition(-1)
                    for (item in containsList) {
                        var dis = DiscountInfo()
                        if (!item.name.isNullOrEmpty()) dis.name = item.name
                        dis.id = item.id
                        selectTruckListViewAdapter?.add(dis)
                    }
                    selectTruckListViewAdapter?.notifyDataSetChanged()
                } else {
                    // With empty text, every entry comes back, including ones with an empty name;
                    // those keep the DiscountInfo default name. refreshData, by contrast, skips
                    // empty-name entries.
                    val tmpList = configItemList
                    selectTruckListViewAdapter?.clearAll()
                    selectTruckListViewAdapter?.setmCheckedPosition(-1)
                    for (item in tmpList) {
                        var dis = DiscountInfo()
                        if (!item.name.isNullOrEmpty()) dis.name = item.name
                        dis.id = item.id
                        selectTruckListViewAdapter?.add(dis)
                    }
                    selectTruckListViewAdapter?.notifyDataSetChanged()

                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        view.findViewById<LinearLayout>(R.id.cancel_img_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing the keyboard can throw, so the error is only logged, and dismiss below
                // still runs.
                try {
                    XKeyboardUtils.closeKeyboard(contentActivity)
                    XKeyboardUtils.closeKeyboard(dialog);
                } catch (e: Exception) {
                    Log.e("BaseActivity", e.localizedMessage)
                }
                dialog.dismiss()
            }
        })
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Fills the name, ID number and phone only from non-empty values, so a blank value from the
     * server leaves the current text in place. In preview mode it returns at once, so the values
     * shown by setData are not overwritten.
     */
    fun setBankInfo(detail: BankInfo) {
        if (isPreview) return
        if (!detail.name.isNullOrEmpty()) {
            findViewById<EditText>(R.id.name_et).setText(detail.name)
        }
        if (!detail.idcard.isNullOrEmpty()) {
            findViewById<EditText>(R.id.id_number_et).setText(detail.idcard)
        }
        if (!detail.tel.isNullOrEmpty()) {
            findViewById<EditText>(R.id.phone_et).setText(detail.tel)
        }
    }


    /**
     * The map is built on the calling thread before the async block, so it uses the restApi values
     * of the moment loadData is called.
     */
    private fun loadData() {
        val map = getMap()
        async {
           loadDataCoroutine(this@JhBankActivity,map).await()
        }
    }

    /**
     * Rebuilds the bank list from the full configItemList, skipping entries whose name is null or
     * empty, and clears the checked position.
     */
    private fun refreshData() {
        selectTruckListViewAdapter?.clearAll()
        selectTruckListViewAdapter?.setmCheckedPosition(-1)
        for (item in configItemList) {
            if (item.name.isNullOrEmpty()) continue
            var dis = DiscountInfo()
            if (item.name.isNullOrEmpty()) dis.name = "" else dis.name = item?.name
            dis.id = item.id
            selectTruckListViewAdapter?.add(dis)
        }
        selectTruckListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Copies each non-empty field of previewBankInfo into its input, then shows the two ID photos
     * if they are present.
     */
    fun setData() {
        previewBankInfo?.let {
            if (!previewBankInfo.bankNumber.isNullOrEmpty()) {
                findViewById<EditText>(R.id.back_no_et).setText(previewBankInfo.bankNumber)
            }
            if (!previewBankInfo.idAddress.isNullOrEmpty()) {
                findViewById<EditText>(R.id.id_address).setText(previewBankInfo.idAddress)
            }
            if (!previewBankInfo.userName.isNullOrEmpty()) {
                findViewById<EditText>(R.id.name_et).setText(previewBankInfo.userName)
            }
            if (!previewBankInfo.bankIDcard.isNullOrEmpty()) {
                findViewById<EditText>(R.id.id_number_et).setText(previewBankInfo.bankIDcard)
            }
            if (!previewBankInfo.bankName.isNullOrEmpty()) {
                findViewById<RightDrawEditText>(R.id.bank_name_rd_et).setText(previewBankInfo.bankName)
            }
            if (!previewBankInfo.invoicePhone.isNullOrEmpty()) {
                findViewById<EditText>(R.id.phone_et).setText(previewBankInfo.invoicePhone)
            }

            // The file name is the text after the last "=". For example, "get?path=a.jpg" gives
            // "a.jpg", "x=y=b.jpg" gives "b.jpg", and "c.jpg" stays "c.jpg". The full original
            // value is kept in idFrontPathInServer, so it is submitted unchanged.
            val remoteIdFrontFile = if (previewBankInfo.idPic1.isNullOrEmpty()) "" else
                if (previewBankInfo.idPic1.contains("=")) previewBankInfo.idPic1.split("=").last() else previewBankInfo.idPic1
            // When a name exists, the placeholder is swapped for the loaded image and the delete
            // button is shown, matching the state that showImage produces for a new pick.
            if (remoteIdFrontFile.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.id_front_image_del_ll_bank).visibility = View.VISIBLE
                idFrontPathInServer = previewBankInfo.idPic1
                findViewById<ImageView>(R.id.id_front_image).visibility = View.GONE
                findViewById<ImageView>(R.id.id_front_select_image_bank).visibility = View.VISIBLE
                GlideUtils.initImageWithFileCache(this, "https://www.docs.example/handler/doc/get?path=${remoteIdFrontFile}", findViewById<ImageView>(R.id.id_front_select_image_bank))
            }

            // Same name extraction for the back photo; idPic2 is kept whole for submission, and
            // only the extracted name is used to load the image.
            val remoteIdbackFile = if (previewBankInfo.idPic2.isNullOrEmpty()) "" else
                if (previewBankInfo.idPic2.contains("=")) previewBankInfo.idPic2.split("=").last() else previewBankInfo.idPic2
            if (remoteIdbackFile.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.id_back_image_del_bank).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_back_image).visibility = View.GONE
                idBackPathInServer = previewBankInfo.idPic2
                findViewById<ImageView>(R.id.id_back_select_image_bank).visibility = View.VISIBLE
                GlideUtils.initImageWithFileCache(this, "https://www.docs.example/handler/doc/get?path=${remoteIdbackFile}", findViewById<ImageView>(R.id.id_back_select_image_bank))
            }
        }
    }

    /**
     * Builds the "modifyBankCard" request from the current field texts. The accountID key is added
     * only when Config.UPDATEACCOUNT is set: it carries previewBankInfo.bankId in preview mode and
     * an empty string otherwise. idPic1 and idPic2 are the server paths, which are empty after a
     * delete.
     */
    private fun getSubmitMap(): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        if (Config.UPDATEACCOUNT) {
            if (isPreview) {
                map["accountID"] = previewBankInfo.bankId
            } else {
                map["accountID"] = ""
            }
        }
        map["personType"] = restApi.userType
        map["type"] = "modifyBankCard"
        map["accountNo"] = findViewById<EditText>(R.id.back_no_et).text.toString()
        map["accountName"] = findViewById<EditText>(R.id.name_et).text.toString()
        // If the bank name has no entry in mapBankMap, the !! throws, the error is logged, and
        // bankID is left out of the map; submitData checks the name before calling this.
        try {
            map["bankID"] = mapBankMap[findViewById<RightDrawEditText>(R.id.bank_name_rd_et).text.toString()]!!
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage)
        }
        map["bankIDcard"] = findViewById<EditText>(R.id.id_number_et).text.toString()
        map["bankName"] = findViewById<RightDrawEditText>(R.id.bank_name_rd_et).text.toString()
        map["invoicePhone"] = findViewById<EditText>(R.id.phone_et).text.toString()
        map["idAddress"] = findViewById<EditText>(R.id.id_address).text.toString()
        map["idPic1"] = idFrontPathInServer
        map["idPic2"] = idBackPathInServer
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        return map
    }

    /**
     * Runs the steps in order: the required-field check, then the supported-bank check, then the
     * loading dialog and message, and only then builds the map and starts the submit coroutine. An
     * early return leaves no loading dialog showing.
     */
    fun submitData() {
        if (!infoIsComplete()) {
            return
        }
        // A bank name typed or picked without a matching key in mapBankMap is rejected here with a
        // warning.
        if (mapBankMap[findViewById<RightDrawEditText>(R.id.bank_name_rd_et).text.toString()] == null) {
            XToast.warning("我司不支持该银行支付,请更换其他银行卡")
            return
        }
        getxLoadingDialog()
        showMessage("提交中")
        val map = getSubmitMap()
        async {
            submitDataCoroutine(this@JhBankActivity,map).await()
        }
    }

    /**
     * Checks the account number, holder name, ID number and bank name in that order and warns
     * about the first empty one. Phone, address and the photos are not required.
     */
    fun infoIsComplete(): Boolean {
        //确认必填项
        if (findViewById<EditText>(R.id.back_no_et).text.toString().isEmpty()) {
            XToast.warning("银行卡号为空不能提交")
            return false
        }
        if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()) {
            XToast.warning("开户人姓名为空不能提交")
            return false
        }
        if (findViewById<EditText>(R.id.id_number_et).text.toString().isEmpty()) {
            XToast.warning("开户人身份证为空不能提交")
            return false
        }
        if(findViewById<RightDrawEditText>(R.id.bank_name_rd_et).text.toString().isEmpty()){
            XToast.warning("开户行为空不能提交")
            return false
        }
        return true
    }

    /**
     * Unregisters the slide-back handler that onCreate registered.
     */
    override fun onDestroy() {
        SlideBack.unregister(this)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The title depends only on the Config.UPDATEACCOUNT flag.
        if (Config.UPDATEACCOUNT) {
            mTitleBar.setTitleName("收款人维护")
        } else {
            mTitleBar.setTitleName("银行卡维护")
        }
    }

    /**
     * Always this activity; anonymous listeners use it where "this" would mean the listener
     * object.
     */
    val contentActivity: JhBankActivity
        get() = this@JhBankActivity

    /**
     * If either storage permission is missing, it requests both under request code 1 and returns
     * without opening the popup. onRequestPermissionsResult does not open it either, so the popup
     * appears only on a later tap once both permissions are granted.
     */
    private fun showSelectImage() {
        if (!PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            || !PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            PermissionChecker.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        } else {
            showPop()
        }
    }

    /**
     * Dismisses and forgets the popup only if it is showing; a popup that was already dismissed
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
     * Fills the gallery style, the crop style and the window animation style. The dark colour
     * #393a3e is used for the status bar, title bar and navigation bar, and the crop style takes
     * its status-bar font flag from the gallery style.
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
        mPictureParameterStyle!!.pictureTitleTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCancelTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCheckedStyle = R.drawable.picture_checkbox_selector
        mPictureParameterStyle!!.pictureBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        mPictureParameterStyle!!.picturePreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnPreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        mPictureParameterStyle!!.pictureCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_fa632d)
        mPictureParameterStyle!!.pictureUnCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_white)
        mPictureParameterStyle!!.picturePreviewBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_grey)
        mPictureParameterStyle!!.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        mPictureParameterStyle!!.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
        mPictureParameterStyle!!.pictureOriginalFontColor = ContextCompat.getColor(context, R.color.app_color_white)
        mPictureParameterStyle!!.pictureExternalPreviewGonePreviewDelete = true
        mPictureParameterStyle!!.pictureNavBarColor = Color.parseColor("#393a3e")

        mCropParameterStyle = PictureCropParameterStyle(
            ContextCompat.getColor(context, R.color.app_color_grey),
            ContextCompat.getColor(context, R.color.app_color_grey),
            Color.parseColor("#393a3e"),
            ContextCompat.getColor(context, R.color.app_color_white),
            mPictureParameterStyle!!.isChangeStatusBarFontColor
        )
        windowAnimationStyle = PictureWindowAnimationStyle()
    }

    /**
     * For request code 1, each permission result is handled on its own. Every granted one clears
     * the picture cache directory, so two grants clear it twice, and every denied one shows a
     * warning.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                for (i in grantResults) {
                    if (i == PackageManager.PERMISSION_GRANTED) {
                        // 如果条件符合，清除缓存数据
                        PictureFileUtils.deleteCacheDirFile(context, PictureMimeType.ofImage())
                    } else {
                        XToast.warning(getString(R.string.picture_jurisdiction))
                    }
                }
            }
        }
    }

    /**
     * Alias for this activity, used by the style and image-loading calls.
     */
    val context: Context
        get() = this

    /**
     * The path is a server path; imageName is the part after the last "=". IDFRONT stores the path
     * and sends the name for front-side ID recognition. IDBACK only stores the path and hides the
     * loading view. BANKIMG sends the name for bank-card recognition without storing the path. Any
     * other value does nothing.
     */
    fun phraseImage(path: String) {
        val imageName = if (path.contains("=")) path.split("=").last() else path
        when (selectImageType) {
            IDFRONT -> {
                idFrontPathInServer = path
                phraseIdFront(imageName)
            }
            IDBACK -> {
                hideLoadingView()
                idBackPathInServer = path
            }
            BANKIMG -> {
                phraseBank(imageName)
            }
        }
    }

    /**
     * The configure value asks for recognition of the "face" side of the ID card; the token comes
     * from restApi.
     */
    private fun phraseIdFront(path: String) {
        val map = mutableMapOf<String, Any?>()
        map["image"] = path
        map["configure"] = "{\"side\":\"face\"}"
        map["token"] = restApi.token
        async {
            phraseIdFrontCoroutine(this@JhBankActivity,map).await()
        }
    }

    /**
     * Sends the image name with the user ids and token for bank-card recognition; token is
     * assigned twice with the same value.
     */
    private fun phraseBank(path: String) {
        val map = mutableMapOf<String, Any?>()
        map["userID"] = restApi.userIdInJhServer
        map["token"] = restApi.token
        map["partyID"] = restApi.userIdServer
        map["image"] = path
        map["token"] = restApi.token
        async {
            phraseBankCoroutine(this@JhBankActivity,map).await()
        }
    }

    /**
     * Hands the local file path and this activity to the upload coroutine and awaits it inside
     * async.
     */
    private fun uploadImage(path: String) {
        async {
            uploadImageCoroutine(this@JhBankActivity,path).await()
        }
    }

    /**
     * shr 10 divides the byte length by 1024, giving whole KiB. For example, 600,000 bytes gives
     * 585, which is over 520, so the file is compressed; 500,000 bytes gives 488, so it is
     * uploaded as is. A missing file has length 0 and is uploaded directly.
     */
    fun zipImage(imagePath: String) {
        val list = mutableListOf<String>()
        if (File(imagePath).length() shr 10 > 520) {
            list.add(imagePath)
        }
        if (list.size > 0) {
            compressWithRx(list)
        } else {
            uploadImage(imagePath)
        }
    }

    /**
     * observeOn(Schedulers.io()) moves the blocking Luban get() off the main thread. Luban skips
     * files at or under 500 KB and writes its output to the thumbnail directory. The result is
     * observed on the main thread, where only the first file is uploaded; an empty result uploads
     * nothing. On error, the loading view is hidden and a toast shows the message.
     */
    private fun compressWithRx(photos: MutableList<String>) {

        //rxjava实现压缩
        Flowable.just(photos)
            .observeOn(Schedulers.io())
            .map(object : Function<MutableList<String>, MutableList<File>> {
                override fun apply(list: MutableList<String>): MutableList<File> {
                    return Luban.with(this@JhBankActivity)
                        .ignoreBy(500)
                        .setTargetDir(PhotoUtil.getThumbnailPathDir(this@JhBankActivity))
                        .load(list)
                        .get()
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MutableList<File>> {
                override fun accept(files: MutableList<File>) {
                    if (files.size > 0) {
                        uploadImage(files[0].absolutePath)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    t.printStackTrace()
                    Log.d(TAG, "Flowable error : ${t.localizedMessage}")
                    hideLoadingView()
                    XToast.error("压缩图片失败${t.localizedMessage}")
                }
            })

    }

    /**
     * For the two ID slots, this shows the chosen image in place of the placeholder, loads it with
     * Glide and reveals the delete button; BANKIMG changes nothing here.
     */
    fun showImage(imagePath: String) {
        when (selectImageType) {
            IDFRONT -> {
                findViewById<ImageView>(R.id.id_front_select_image_bank).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_front_image).visibility = View.GONE
                GlideUtils.initImageWithFileCache(context, imagePath, findViewById<ImageView>(R.id.id_front_select_image_bank))
                findViewById<LinearLayout>(R.id.id_front_image_del_ll_bank).visibility = View.VISIBLE
            }
            IDBACK -> {
                findViewById<ImageView>(R.id.id_back_select_image_bank).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.id_back_image).visibility = View.GONE
                GlideUtils.initImageWithFileCache(context, imagePath, findViewById<ImageView>(R.id.id_back_select_image_bank))
                findViewById<LinearLayout>(R.id.id_back_image_del_bank).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Local file paths for the two ID slots; they are cleared by the delete buttons.
     */
    private var idFrontPath = ""
    private var idBackPath = ""
    /**
     * Server-side paths sent as idPic1 and idPic2. They are set by phraseImage or setData and
     * cleared by the delete buttons.
     */
    private var idFrontPathInServer = ""
    private var idBackPathInServer = ""
    /**
     * Stores the path in the field that matches the active slot; any other selectImageType leaves
     * every field as it was.
     */
    fun setImagePath(imagePath: String) {
        when (selectImageType) {
            IDFRONT -> {
                idFrontPath = imagePath
            }
            IDBACK -> {
                idBackPath = imagePath
            }
            BANKIMG -> {
                backImageOnServerPath = imagePath
            }
        }
    }

    /**
     * Acts only on RESULT_OK, and the gallery and camera codes are handled the same way. The loop
     * keeps the path of the last entry: the cut path if the image was cropped, otherwise
     * androidQToPath above Android P and path below it. With no entries, the path stays "" and
     * zipImage uploads it directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var selectList: MutableList<LocalMedia>
        Log.i(TAG, "返回值:requestCode" + requestCode.toString())
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                    var imageUriOrPath = ""
                    selectList.forEach {
                        if (it.isCut)
                            imageUriOrPath = it.cutPath
                        else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                                imageUriOrPath = it.androidQToPath
                            else
                                imageUriOrPath = it.path
                        }
                    }
                    showMessage("上传并解析图片中")
                    zipImage(imageUriOrPath)
                }
                PictureConfig.REQUEST_CAMERA -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                    var imageUriOrPath = ""
                    selectList.forEach {
                        if (it.isCut)
                            imageUriOrPath = it.cutPath
                        else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                                imageUriOrPath = it.androidQToPath
                            else
                                imageUriOrPath = it.path
                        }
                    }
                    showMessage("上传并解析图片中")
                    zipImage(imageUriOrPath)
                }
            }
        }
    }

    /**
     * Builds a new bottom popup on each call. The sample title and image are shown only for the
     * two ID slots, and the window is dimmed to 0.5 alpha until the dismiss listener restores it
     * to 1.0.
     */
    private fun showPop() {
        val view = View.inflate(this, R.layout.jh_layout_bottom_dialog, null)
        val btnAlbum = view.findViewById<TextView>(R.id.tv_album)
        val btnCamera = view.findViewById<TextView>(R.id.tv_camera)
        val btnCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val title = view.findViewById<TextView>(R.id.sample_title)
        val img = view.findViewById<TextView>(R.id.sample_img)
        pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        when (selectImageType) {
            IDFRONT -> {
                title.visibility = View.VISIBLE
                img.visibility = View.VISIBLE
                img.setBackgroundResource(R.drawable.jh_id_front)
            }
            IDBACK -> {
                title.visibility = View.VISIBLE
                img.visibility = View.VISIBLE
                img.setBackgroundResource(R.drawable.jh_id_back)
            }
        }
        if (pop != null) {
            pop!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
        if (pop != null) {
            pop!!.isOutsideTouchable = true;
        }
        if (pop != null) {
            pop!!.isFocusable = true;
        }
        val params = window.attributes
        params.alpha = 0.5f
        window.attributes = params
        if (pop != null) {
            pop!!.setOnDismissListener {
                val params = window.attributes
                params.alpha = 1.0f
                window.attributes = params
            }
        }
        if (pop != null) {
            pop!!.animationStyle = R.style.main_menu_photo_anim
        }
        if (pop != null) {
            pop!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
        // Album opens the gallery with CHOOSE_REQUEST and camera opens the camera with
        // REQUEST_CAMERA, one image each. Every button, including cancel, then closes the popup.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.tv_album -> {
                        PictureSelector.create(this@JhBankActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine()) //加载图片引擎
                            .theme(R.style.picture_default_style)// xml样式配制
                            .isWeChatStyle(true)// 是否开启微信图片选择风格
                            .isUseCustomCamera(false)// 是否使用自定义相机
                            .setLanguage(0)// 设置语言
                            .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                            .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪主题
                            .setPictureWindowAnimationStyle(windowAnimationStyle)// 自定义相册启动退出动画
                            .isWithVideoImage(true)// 图片和视频是否可以同选
                            .maxSelectNum(1)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .maxVideoSelectNum(1) // 视频最大选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)// 设置相册Activity方向
                            .isOriginalImageControl(false)// 是否显示原图控制按钮
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                            .isSingleDirectReturn(false)// 单选模式下是否直接返回
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(false)// 是否可预览视频
                            .enablePreviewAudio(false) // 是否可播放音频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩
                            .compressQuality(80)// 图片压缩后输出质量 0~ 100
                            .synOrAsy(true)//同步true或异步false 压缩
                            .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(true)// 是否隐藏uCrop工具栏
                            .isGif(false)// 是否显示gif图片
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                            .circleDimmedLayer(false)// 是否圆形裁剪
                            .showCropFrame(false)// 是否显示裁剪矩形边框
                            .showCropGrid(false)// 是否显示裁剪矩形网格
                            .openClickSound(false)// 是否开启点击声音
                            .cutOutQuality(90)// 裁剪输出质量
                            .minimumCompressSize(100000)// 小于此大小的图片不压缩
                            .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
                    }
                    R.id.tv_camera -> {
                        PictureSelector.create(this@JhBankActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_default_style)// 主题样式配置
                            .isWeChatStyle(true)// 是否开启微信图片选择风格
                            .isUseCustomCamera(false)// 是否使用自定义相机
                            .setLanguage(0)// 设置语言
                            .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                            .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪主题
                            .setPictureWindowAnimationStyle(windowAnimationStyle)  // 自定义相册启动退出动画
                            .isWithVideoImage(false)// 图片和视频是否可以同选
                            .maxSelectNum(maxSelectNum)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)// 设置相册Activity方向
                            .isOriginalImageControl(false)// 是否显示原图控制按钮
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                            .isSingleDirectReturn(true)// 单选模式下是否直接返回
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(false)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩
                            .synOrAsy(false)//同步true或异步false 压缩
                            .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                            .hideBottomControls(false)// 是否隐藏uCrop工具栏
                            .isGif(false)// 是否显示gif图片
                            .openClickSound(false)// 是否开启点击声音
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                            .forResult(PictureConfig.REQUEST_CAMERA)
                    }
                }
                closePopupWindow()
            }
        }
        btnAlbum.setOnClickListener(listener)
        btnCamera.setOnClickListener(listener)
        btnCancel.setOnClickListener(listener)
    }

    /**
     * Maps a bank's display name to its numeric id. submitData rejects a bank name with no key
     * here, and getSubmitMap sends the value as bankID. No method in this class writes to it, so
     * entries must be added through this public property before a submit can pass the check.
     */
    var mapBankMap = mutableMapOf<String, Int>()

}
