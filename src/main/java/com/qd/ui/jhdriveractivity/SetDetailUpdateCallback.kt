/*
 * Mirrors an update download in a progress dialog created on the update dialog's context. onStart
 * shows 0%, and onProgress shows the current percentage. onFinish, onError and onCancel all
 * dismiss the dialog.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import cn.pedant.SweetAlert.SweetAlertDialog
import com.maning.mndialoglibrary.MProgressBarDialog
import com.qd.app.updater.callback.UpdateCallback
import java.io.File

/**
 * Shows the update download started from the update dialog as a progress dialog.
 */
internal class SetDetailUpdateCallback(private val listener: SetDetailClickListener, private val dialog: SweetAlertDialog) : UpdateCallback {
    private val progressDialog = MProgressBarDialog(dialog.context)

    override fun onDownloading(isDownloading: Boolean) {
    }

    override fun onStart(url: String) {
        Log.i("下载apk", "开始下载，地址$url")
        progressDialog.showProgress(0, "已经下载0%")
    }

    override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
        // The float division avoids integer truncation: 512 of 2048 gives 25. A total of 0 or less
        // shows 0 instead of dividing.
        val per = if (total > 0) Math.round(progress * 100f / total) else 0
        progressDialog.showProgress(per, "已经下载$per%")
    }

    override fun onFinish(file: File) {
        progressDialog.dismiss()
    }

    override fun onError(e: Exception) {
        Log.e("下载apk", "下载失败", e)
        progressDialog.dismiss()
    }

    override fun onCancel() {
        progressDialog.dismiss()
    }
}
