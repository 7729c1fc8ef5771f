/*
 * Lets the driver pick one image for either the front or the back of the ID card, then starts the
 * upload and recognition. selectImageType records which slot was tapped. Showing the image,
 * storing its local path and choosing between front and back recognition all read selectImageType
 * when they run. A tap on the other slot before a result returns therefore sends that result to
 * the new slot.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.qd.api.json.IdBackInfo
import com.qd.api.json.IdFrontInfo
import com.qd.jhtmsdriver.R
import com.qd.ui.GlideEngine
import com.qd.ui.base.BaseActivity
import com.qd.viewlibrary.GlideUtils

/** Uploads the driver's ID-card photos; recognition fills idFrontInfo and idBackInfo. */
class JhDriverMyInfoImageActivityBak : BaseActivity() {
    val TAG = "JhDriverMyInfoImageActivityBak"
    var idFrontInfo: IdFrontInfo? = null
    var idBackInfo: IdBackInfo? = null
    /**
     * Defaults to the front slot, so a result arriving before any tap is treated as the front.
     */
    private var selectImageType = R.id.id_front_image
    /**
     * Local file paths; each stays empty until setImagePath runs for its side.
     */
    private var idFrontPath = ""
    private var idBackPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_driver_my_info_image_bak)
        for (slot in listOf(R.id.id_front_image, R.id.id_back_image)) {
            findViewById<ImageView>(slot).setOnClickListener {
                // The loop variable is captured for each slot, so each listener records its own
                // view id.
                selectImageType = slot
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine()).maxSelectNum(1)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("身份证照片")
        mTitleBar.setHideApply()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first picked item is used; the picker is limited to one selection.
        val media = PictureSelector.obtainMultipleResult(data).firstOrNull()
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST && media != null) {
            showMessage("上传并解析图片中")
            // On API 29 and above the picker's androidQToPath is uploaded instead of path.
            uploadImage(if (Build.VERSION.SDK_INT > 28) media.androidQToPath else media.path)
        }
    }

    fun hideLoadView() = hideLoadingView()

    fun showImage(imagePath: String) {
        GlideUtils.initImageWithFileCache(this, imagePath, findViewById<ImageView>(selectImageType))
    }

    fun setImagePath(imagePath: String) {
        // The target field is decided by the slot at the time of the call, not at the time of the
        // pick.
        if (selectImageType == R.id.id_front_image) idFrontPath = imagePath else idBackPath = imagePath
    }

    /** Sends the stored file's name to recognition of the side that was picked. */
    fun phraseImage(path: String) {
        val front = selectImageType == R.id.id_front_image
        // For "x=abc.jpg" the image is "abc.jpg" (a path without "=" is sent whole). configure is
        // {"side":"face"} for the front and {"side":"back"} for the back.
        val map = mapOf("image" to path.split("=").last(), "configure" to "{\"side\":\"${if (front) "face" else "back"}\"}", "token" to restApi.token)
        if (front) phraseIdFront(map) else phraseIdBack(map)
    }
}
