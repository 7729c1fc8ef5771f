/*
 * When the dialog's confirm button is clicked, the dialog is dismissed and an AppUpdater downloads
 * mUrl under fileName. The updater is kept in activity.mAppUpdater.
 */
package com.qd.ui.jhdriveractivity

import cn.pedant.SweetAlert.SweetAlertDialog
import com.qd.api.json.AppInfoJson
import com.qd.app.updater.AppUpdater
import com.qd.app.updater.http.OkHttpManager

internal class SetDetailClickListener(private val activity: JhDriverHomeActivity, private val mUrl: String, private val fileName: String, private val detailInfo: AppInfoJson?): SweetAlertDialog.OnSweetClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation()
        // The version code is always 1 here.
        activity.mAppUpdater = AppUpdater.Builder().serUrl(mUrl)
                .setVersionCode(1)
                .setFilename(fileName)
                .setVibrate(true)
                .build(activity)
        // The safe calls skip setup and start if the stored updater is null. The callback receives
        // this listener and the dismissed dialog.
        activity.mAppUpdater?.setHttpManager(OkHttpManager.getInstance())
                ?.setUpdateCallback(SetDetailUpdateCallback(this, sweetAlertDialog))
                ?.start()
    }
}
