/*
 * Asks the server whether the driver has passed real-name registration, stores driverType and
 * fddStatus in SpUtil, and prompts the driver with a dialog to go to activity.auth() when neither
 * status flag is set.
 */
package com.qd.ui.jhdriveractivity

import android.app.AlertDialog
import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.DriverBean
import com.qd.jhtmsdriver.SpUtil

/**
 * 获取是否实名认证
 */
suspend fun AsyncController.getIsRealNameRegistration(activity: JhDriverHomeActivity, map: Map<*, *>) {
    val result: RestApi.Result = await { activity.restApi.realNameRegistration(map) }
    try {
        if (result.code == 1 && result.data != null) {
            // If the conversion yields null, the function returns without storing anything.
            val bean = JSON.toJavaObject(result.data as JSONObject, DriverBean::class.java) ?: return
            //司机的type
            SpUtil.setDrivertype(bean.driverType)
            SpUtil.setFddStatus(bean.fddStatus)
            // The dialog appears only when fddStatus and status are both false.
            if (!bean.fddStatus && !bean.status) {
                val dialog = AlertDialog.Builder(activity.getContext())
                        .setTitle("实名认证提醒")
                        .setMessage("您还未实名认证，请前往实名认证!")
                        .setCancelable(true)
                        .setPositiveButton("去认证") { dialog, which ->
                            activity.auth()
                            dialog.dismiss()
                        }
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                // These calls override the builder's setCancelable(true), so the dialog closes
                // only through one of its two buttons.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    } catch (e: Exception) {
        // Any exception, such as data not being a JSONObject, is only logged.
        Log.e("认证提醒获取数据失败", e.localizedMessage)
    }
}
