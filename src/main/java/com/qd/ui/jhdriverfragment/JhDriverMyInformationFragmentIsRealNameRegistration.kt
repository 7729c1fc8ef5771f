/*
 * Queries the real-name registration status and, when neither fddStatus nor status is set, shows a
 * dialog offering to go to real-name verification. The response data is cast to JSONObject and
 * converted to DriverBean, whose driverType and fddStatus are saved to SpUtil before the check.
 * Any exception after the request, including a failed cast, is caught and logged instead of
 * propagating.
 */
package com.qd.ui.jhdriverfragment

import android.app.AlertDialog
import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.DriverBean
import com.qd.jhtmsdriver.SpUtil

private suspend fun JhDriverMyInformationFragment.getIsRealNameRegistration(controller: AsyncController, map: Map<String, String>) {
    // The await sits outside the try, so an exception from the request itself is not caught by
    // this handler.
    val result = controller.await { restApi.realNameRegistration(map) }
    try {
        if (result.code == 1) {
            if (result.data != null) {
                val data = result.data
                val driverBean = JSON.toJavaObject((data as JSONObject), DriverBean::class.java)
                if (driverBean != null) {
                    SpUtil.setDrivertype(driverBean.driverType)
                    SpUtil.setFddStatus(driverBean.fddStatus)
                    val fddStatus = driverBean.fddStatus
                    val status = driverBean.status
                    if (!fddStatus && !status) {
                        val dialog = AlertDialog.Builder(context)
                                .setTitle("认证提醒")
                                .setMessage("您还未实名认证，请前往实名认证!")
                                .setCancelable(true)
                                .setPositiveButton("去认证") { dialog, _ ->
                                    toRealName()
                                    dialog.dismiss()
                                }
                                .setNegativeButton("取消") { dialog, _ ->
                                    dialog.dismiss()
                                }.create()
                        // Both calls override the builder's setCancelable(true), so the dialog
                        // closes only through one of its two buttons.
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                }
            }
        }
    } catch (e: Exception) {
        Log.e("认证提醒获取数据失败", e.localizedMessage)
    }

}
