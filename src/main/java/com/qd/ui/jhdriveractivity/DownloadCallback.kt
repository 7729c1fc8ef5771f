/*
 * Handles the user interface of an app-update download for JhDriverHomeActivityBak. onStart takes
 * a screen wake lock and opens a progress dialog the user cannot cancel, and onProgress pushes
 * percentages into that dialog. onFinish, onError and onCancel each release the lock, dismiss and
 * clear the dialog, and call setDetail with the stored AppInfoJson. The wake lock and the dialog
 * are fields on the activity, so this callback and the activity share them.
 */
package com.qd.ui.jhdriveractivity

import android.content.Context.POWER_SERVICE
import android.graphics.Color
import android.os.PowerManager
import android.util.Log
import cn.pedant.SweetAlert.SweetAlertDialog
import com.maning.mndialoglibrary.MProgressBarDialog
import com.qd.api.json.AppInfoJson
import com.qd.app.updater.callback.UpdateCallback
import java.io.File

/**
 * sweetAlertDialog is an optional prompt that is closed once the download starts or reports
 * progress. When it is null, that step is skipped.
 */
internal class DownloadCallback(private val bak: JhDriverHomeActivityBak, private val detailInfo: AppInfoJson, private val sweetAlertDialog: SweetAlertDialog?) : UpdateCallback {
  override fun onDownloading(isDownloading: Boolean) {
  }

  override fun onStart(url: String) {
    val powerManager = bak.getSystemService(POWER_SERVICE) as PowerManager
    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while the download runs, and ON_AFTER_RELEASE
    // keeps it on briefly after release. Each call to onStart stores a new lock object in the
    // activity field.
    bak.wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kmx:" + bak.TAG)
    bak.wakeLock?.acquire()
    Log.e("下载apk", "开始下载，地址" + url)
    // The dialog is built on first use and then reused. The finishing callbacks set it back to
    // null, so the next download builds a new one.
    if (bak.mProgressBarDialog == null) {
      bak.mProgressBarDialog = MProgressBarDialog.Builder(bak)
        .setStyle(0).setBackgroundWindowColor(Color.parseColor("#2aff5555"))
        .setBackgroundViewColor(Color.parseColor("#FFFFFF")).setTextColor(Color.parseColor("#575757"))
        .setStrokeColor(Color.parseColor("#FFFFFF")).setStrokeWidth(1f).setCornerRadius(10f)
        .setProgressbarBackgroundColor(Color.parseColor("#D0D0D0")).setProgressColor(Color.parseColor("#AEDEF4"))
        .setProgressCornerRadius(5).setHorizontalProgressBarHeight(10).build()
      // setCanceled(false) stops the user from closing the dialog while the download is running.
      bak.mProgressBarDialog?.setCanceled(false)
    }
    if (bak.mProgressBarDialog != null)
      // The dialog is shown at 0 with empty text so the bar is visible before the first progress
      // event.
      bak.mProgressBarDialog!!.showProgress(0, "", false)
    if (sweetAlertDialog != null && sweetAlertDialog.isShowing) {
      sweetAlertDialog.dismissWithAnimation()
    }
  }

  override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
    // Only reports flagged as changed update the user interface. Reports with isChange false are
    // ignored.
    if (isChange) {
      if (sweetAlertDialog != null && sweetAlertDialog.isShowing) {
        sweetAlertDialog.dismissWithAnimation()
      }
      // The percentage comes from byte counts. For example, progress 512 of total 2048 gives 0.25
      // * 100 = 25, which is displayed as 25%.
      val per = Math.round(progress.toFloat() * 1f / total.toFloat() * 100f)
      Log.e("下载apk", "下载" + per + "%")

      // The dialog is built the same way as in onStart, in case progress arrives when no dialog
      // exists.
      if (bak.mProgressBarDialog == null) {
        bak.mProgressBarDialog = MProgressBarDialog.Builder(bak)
          .setStyle(0).setBackgroundWindowColor(Color.parseColor("#2aff5555"))
          .setBackgroundViewColor(Color.parseColor("#FFFFFF")).setTextColor(Color.parseColor("#575757"))
          .setStrokeColor(Color.parseColor("#FFFFFF")).setStrokeWidth(1f).setCornerRadius(10f)
          .setProgressbarBackgroundColor(Color.parseColor("#D0D0D0")).setProgressColor(Color.parseColor("#AEDEF4"))
          .setProgressCornerRadius(5).setHorizontalProgressBarHeight(10).build()
        bak.mProgressBarDialog?.setCanceled(false)
      }

      if (bak.mProgressBarDialog != null)
        bak.mProgressBarDialog!!.showProgress(per, "已经下载$per%", false)
    }
  }

  override fun onFinish(file: File) {
    bak.wakeLock?.release()
    Log.e("下载apk", "下载完成")
    // The dialog is dismissed only if it is showing. It is then set to null so that a later
    // onStart rebuilds it.
    if (bak.mProgressBarDialog != null && bak.mProgressBarDialog!!.isShowing) {
      bak.mProgressBarDialog!!.dismiss()
    }
    bak.mProgressBarDialog = null
    // setDetail receives the AppInfoJson given at construction. The same call is made on error and
    // on cancel.
    bak.setDetail(detailInfo)
  }

  override fun onError(ex: Exception) {
    bak.wakeLock?.release()
    Log.e("下载apk", "下载失败")
    if (bak.mProgressBarDialog != null && bak.mProgressBarDialog!!.isShowing) {
      bak.mProgressBarDialog!!.dismiss()
    }
    bak.mProgressBarDialog = null
    bak.setDetail(detailInfo)

  }

  override fun onCancel() {
    bak.wakeLock?.release()
    Log.e("下载apk", "下载取消")
    // In this method, setDetail runs before the dialog is dismissed. onFinish and onError do these
    // steps in the opposite order.
    bak.setDetail(detailInfo)
    if (bak.mProgressBarDialog != null && bak.mProgressBarDialog!!.isShowing) {
      bak.mProgressBarDialog!!.dismiss()
    }
    bak.mProgressBarDialog = null
  }

}
