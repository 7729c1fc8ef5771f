/*
 * Runs a real-name check inside a WebView: it asks restApi for a contract page, loads it, and
 * polls the WebView's address every second until it reaches the return address, whose status
 * parameter decides whether the certificate is requested. The chrome client grants WebView
 * permission requests only to the origin of the loaded page. It also sends page file pickers to a
 * bottom dialog that starts a camera, gallery or video activity. The page's picker callback waits
 * in one of two fields until onActivityResult or a dialog cancel answers it and clears the field.
 * Pressing Back posts both certificate calls before finishing.
 */
package com.qd.ui.jhactivity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider

import co.metalab.asyncawait.async

import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.CRequest
import com.qd.ui.biz.Utils
import com.qd.ui.util.StatusBarUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

import kotlinx.android.synthetic.main.activity_jh_fddauthctivity.*

import java.io.File
import java.util.LinkedHashMap

class JhFddAuthActivity : BaseActivity() {
    /**
     * Path of the file the camera is told to write in takePhoto; onActivityResult turns it back
     * into a content Uri when the photo result carries no data Uri.
     */
    private var cameraFilePath: String? = null
    /**
     * Set once the polled address reaches the return page; from then on getUrl does nothing, so
     * the status is acted on once even though the runnable keeps firing.
     */
    var isSign=false
    companion object {
        private var URL = "Url"

        fun getURL(): String {
            return URL
        }
    }
    /**
     * Pending single-Uri picker callback from openFileChooser; null when no page request is
     * waiting.
     */
    private var uploadMessage:ValueCallback<Uri>? = null
     /**
      * Pending multi-Uri callback from onShowFileChooser; onActivityResult prefers it when both
      * callbacks are set.
      */
     private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Address last passed to loadUrl; isLoadedOrigin compares permission origins against it, so
     * while it is empty every request is denied.
     */
    private var url=""
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        val color=resources.getColor(R.color.default_blue)
        StatusBarUtil.setStatusBarColor(this,color)
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_fddauthctivity)
        // DOM storage and JavaScript are enabled before getContract loads the contract page, so
        // they apply to it.
        webview.clearCache(true)
        webview.settings.domStorageEnabled=true
        webview.settings.javaScriptEnabled=true
        // An empty WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app.
        webview.webViewClient=object : WebViewClient() {}
        webview.webChromeClient = object :WebChromeClient(){

            override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                uploadMessage=uploadFile
                showBottomDialog()
            }
            // Returning true tells the WebView that this activity will deliver the result later,
            // through onActivityResult or clearMessage.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                uploadMessageAboveL=filePathCallback
                showBottomDialog()
                return true
            }

            // Only above API 21 is the request answered; on API 21 itself neither grant nor deny
            // is called. Granting passes back every resource the page asked for.
            override fun onPermissionRequest(request: PermissionRequest) {
                // 检查api版本
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // 赋予权限,这里涉及到js与android本地交互
                    if (isLoadedOrigin(request.origin)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }
        }

        // The runnable posts itself again before checking, so it fires about every second until
        // onDestroy removes it.
        mCheckLocationRunnable = object : Runnable{
            override fun run() {
                mCheckPutLocationHandler.postDelayed(this, 1000)
                getUrl()

            }
        }
        mCheckPutLocationHandler.postDelayed(mCheckLocationRunnable, 1000)
        // The loading state stays until getContract shows content or an error; getContract
        // replaces this retry listener with one doing the same.
        frame_root.showLoading()
        getContract()
         frame_root.setOnRetryClickListener {
            getContract()
        }




    }


    private var touchOutSide:Boolean=true

    private fun getUrl(){
        if (!isSign) {
            val url = webview.url
            if (url == null || url.isEmpty()) {
                Log.e("BaseActivity", "加载url为空")

            } else {
                // The URL is decoded so that the status parameter is found even when it arrives
                // percent-encoded. Only a page at the return address matches, not a page that
                // carries that address in its query.
                val furl=Utils.toURLDecoder(url)
                // isSign is set on any return-address match before the status is read, so a status
                // other than 2, 0 or 4, or none at all, ends polling with no action. Example: a
                // return address with status=2 calls submitData once.
                if (furl.startsWith("https://www.authreturn.example")) {
                    isSign=true
                    //访问URLDecode
                    if (CRequest.URLRequest(furl).get("status") != null) {
                        // The status is compared as text, so "2" matches but "02" does not.
                        if (CRequest.URLRequest(furl).get("status").equals("2")) {
                            submitData()


                        } else if (CRequest.URLRequest(furl).get("status").equals("0")) {
                            XToast.warning("未激活")
                        } else if (CRequest.URLRequest(furl).get("status").equals("4")) {
                            XToast.warning("审核不通过")
                        }
                    }
                }
            }
        }
    }



    /**
     * The BaseActivity title bar is set up here, after onCreate has set the content view.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setHideApply()
        mTitleBar.setTitleName("实名认证")
    }


    /**
     * applyCert runs first, and getPersonCertinfo runs only when it reports isOk; the second
     * result is not read. Each await block runs off the main thread and the code after it resumes
     * on the main thread, where the toast and the dismiss run on both branches.
     */
    fun submitData() {
        getxLoadingDialog()
        showMessage("获取证书中")
        var map = getSubmitMap()
        var personCertMap = getPersonCertMap()
        async {
            val result = await { restApi.applyCert(map) }
            if (result.isOk) {
                await { restApi.getPersonCertinfo(personCertMap) }
            } else {
                toastMsg("实名认证失败，请重试")
            }
            getxLoadingDialog().dismiss()
        }
     }
    /**
     * Back does not call super; getAuth closes the screen only after both certificate calls have
     * returned.
     */
    override fun onBackPressed() {
      getAuth()

    }


    /**
     * Unlike submitData, both calls run in order and neither result is checked before finish.
     */
    private fun getAuth() {
        var map = getSubmitMap()
        var personCertMap = getPersonCertMap()
        async {
            await { restApi.applyCert(map) }
            await { restApi.getPersonCertinfo(personCertMap) }
            finish()
        }

    }

    private fun getContentActivity(): JhFddAuthActivity {

        return this
    }


    /**
     * Same fields as getSubmitMap plus userID, which repeats the getUserIdInJhServer value already
     * sent as id; LinkedHashMap keeps the keys in insertion order.
     */
    private fun getPersonCertMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["id"] = restApi.getUserIdInJhServer()
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    private fun getSubmitMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["id"] = restApi.getUserIdInJhServer()
        map["token"] = restApi.getToken()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }



    /**
     * The address is stored before loading, so permission origins are judged against the contract
     * page rather than against whatever page the WebView shows later.
     */
    internal fun loadUrl(url: String) {

        this.url = url
        webview.loadUrl(url)

    }

    private fun isLoadedOrigin(origin: Uri?): Boolean {
        if (origin == null || url.isEmpty()) return false
        val loaded = Uri.parse(url)
        return loaded.host != null &&
                origin.scheme.equals(loaded.scheme, ignoreCase = true) &&
                origin.host.equals(loaded.host, ignoreCase = true) &&
                origin.port == loaded.port
    }


    /**
     * Set in onCreate; onDestroy passes it to removeCallbacks to stop the poll.
     */
    var mCheckLocationRunnable:Runnable?=null
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so getUrl reads the WebView there.
     */
    var mCheckPutLocationHandler = Handler()

    /**
     * Only token and id are sent to getContract, in that order.
     */
    private fun getMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["token"] = restApi.getToken()
        map["id"] = restApi.getUserIdInJhServer()
        return map
    }

    /**
     * On success the page is loaded, checked at once through getUrl and shown as content; on
     * failure the error state is shown. Both branches install a retry listener that starts a fresh
     * request.
     */
    private fun getContract() {
        var map =getMap()
        async {
            val result=await { restApi.getContract(map) }
            if (result.isOk){
                loadUrl(result.url)
                getUrl()
                findViewById<MultipleStatusView>(R.id.frame_root).showContent()
                findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener {
                    getContract()
                })



            }else{
                //无法获取合同显示重试
                findViewById<MultipleStatusView>(R.id.frame_root).showError()
                findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener {
                    getContract()
                })
            }
        }

    }


    /**
     * Without removing the runnable, the self-reposting poll would keep the activity referenced
     * and keep reading its destroyed WebView.
     */
    override fun onDestroy() {
        mCheckPutLocationHandler.removeCallbacks(mCheckLocationRunnable)
        super.onDestroy()
    }

    /** COMMON多选菜单  */
    private fun showBottomDialog() {
        // The touchOutSide flag tells the dismiss listener whether the pending picker callback is
        // answered with null or left for onActivityResult.
        val dialog = Dialog(this, R.style.DialogTheme)
        val inflate =
            View.inflate(this, R.layout.dialog, null)

        dialog.setContentView(inflate)

        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        dialog.findViewById<View>(R.id.tv_take_photo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Set false so the dismiss that follows leaves the callback pending for the
                    // camera result.
                    touchOutSide=false
                    takePhoto()
                    dialog.dismiss()
                }

            })

        dialog.findViewById<View>(R.id.tv_select_pic)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    touchOutSide=false
                    selectPic()
                    dialog.dismiss()
                }

            })

        dialog.findViewById<View>(R.id.tv_take_video)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    touchOutSide=false
                    takeVideo()
                    dialog.dismiss()
                }

            })

        dialog.findViewById<View>(R.id.tv_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Cancel sets it true, so dismissing answers the page with null.
                    touchOutSide=true
                    dialog.dismiss()
                }

            })



        // Back or an outside tap cancels the dialog. This clears the callback even when
        // touchOutSide is still false from an earlier choice; the dismiss listener then finds
        // nothing left.
        dialog.setOnCancelListener {
            clearMessage()
        }
        dialog.setOnDismissListener {
            if(touchOutSide)
                clearMessage()

        }

    }

    /*调用相机拍照*/
    private fun takePhoto() {
        // Request code 1 marks a photo in onActivityResult.
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val filename = (System.currentTimeMillis().toString() + "upload.jpg")//这里定义拍摄的照片名

        // The path is kept because the camera writes to EXTRA_OUTPUT and may return no Uri in
        // data.
        cameraFilePath =
            (getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
                    + filename)//包名+路径+名字定义照片存放位置

        val camerafile = File(cameraFilePath)

        //通过provider添加拍照图片的Uri
        val photoURI = FileProvider.getUriForFile(
            this, "com.qd.jhtmsdriver.fileprovider",   //包名+文件名
            camerafile
        )
        // The authority must match a FileProvider declared in the manifest; onActivityResult
        // repeats it to rebuild the same Uri.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        startActivityForResult(captureIntent, 1)

    }
    /*调用本地相册*/
    private fun selectPic() {
        // Request code 2; CATEGORY_OPENABLE limits the picker to content that can be opened as a
        // stream.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 2)
    }

    /*调用本地相机录像*/
    private fun takeVideo() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        //录制质量 视频质量为 0(质量低but适合当下平台资源加载)和1(质量高)
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)  //录制时间 表示 10 秒
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        // Request code 3; no output file is given, so onActivityResult can only use the Uri
        // returned in data.
        startActivityForResult(takeVideoIntent, 3)
    }

    /**
     * Answers any pending callback with null and drops it, so the page's picker is released and a
     * later result cannot answer the same callback twice.
     */
    private fun clearMessage() { //处理多次回调onReceiveValue的问题。
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL!!.onReceiveValue(null)
            uploadMessageAboveL = null
        }
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive with no pending callback are ignored.
        if (uploadMessage == null && uploadMessageAboveL == null) return
        if (resultCode != RESULT_OK) { //取消选择时回传空值
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL!!.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }


        // A Uri returned in data wins. Otherwise a photo is read from the file written by the
        // camera; a video without a Uri gives nothing.
        if (requestCode == 1 || requestCode == 3) { //获取相机拍 摄的照片和录像地址,进行作为结果回传
            var result: Uri? = null
            if (data != null && data.data != null) {
                result = data.data
            }
            // When a photo result carries no Uri, the Uri is rebuilt from cameraFilePath with the
            // authority that takePhoto used.
            if (result == null && requestCode == 1) {
                val camerafile = File(cameraFilePath)
                result = FileProvider.getUriForFile(
                    this, "com.qd.jhtmsdriver.fileprovider",
                    camerafile
                )
            }

            // Only one callback is answered; the multi-Uri one gets a one-element array, or null
            // when there is no Uri.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL!!.onReceiveValue(if (result != null) arrayOf(result) else null)
                uploadMessageAboveL = null
            } else {
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(result)
                    uploadMessage = null
                }
            }
        } else if (requestCode == 2) { //根据返回的文件类型对相应的处理
            // Gallery results go to the multi-Uri callback through onActivityResultAboveL, which
            // also reads clipData; the single callback gets data.data directly.
            var result: Uri? = null
            if (data != null) {
                result = data.data
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(data)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }

    }

    /**
     * clipData fills one slot per item, then a non-null dataString replaces the whole array with
     * that single Uri. Example: three clipData items and no dataString give three Uris; a null
     * intent gives null.
     */
    private fun onActivityResultAboveL(intent: Intent?) {
        var results: Array<Uri?>? = null
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                results = arrayOfNulls(clipData.itemCount)
                for (i in results.indices) {
                    val item = clipData.getItemAt(i)
                    results!![i] = item.uri
                }
            }
            if (dataString != null) results = arrayOf(
                Uri.parse(
                    dataString
                )
            )
        }
        // The cast only changes the static type of the array built by arrayOfNulls; the elements
        // pass to the callback unchanged.
        @Suppress("UNCHECKED_CAST")
        uploadMessageAboveL!!.onReceiveValue(results as Array<Uri>?)
        uploadMessageAboveL = null
    }


}
