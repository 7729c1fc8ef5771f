/*
 * Loads the driver profile through getInfoResult() and copies it into the fragment's views, the
 * shared restApi fields and SpUtil preferences. On code 1, a null data payload marks the driver as
 * "未认证"; otherwise driverType and fddStatus choose the upgrade and real-name labels. Whatever
 * restApi.appStatus then holds decides the rz_tv label's text and visibility.
 */
package com.qd.ui.jhdriverfragment

import android.view.View
import android.widget.TextView
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONObject
import com.qd.jhtmsdriver.R
import com.qd.jhtmsdriver.SpUtil

internal suspend fun JhDriverMyInformationFragment.getInfo(controller: AsyncController) {
    val result = controller.await { getInfoResult() }
    if (result.code == 1) {
        if (result.data == null) {
            // With no view attached, the view?. calls skip the label updates, but restApi and
            // SpUtil are still updated.
            view?.findViewById<TextView>(R.id.rz_tv)?.text = "未认证"
            restApi.appStatus = "未认证"
        } else {
            val data = result.data as JSONObject
            val driverType = data.get("driverType")
            val fddStatus = data.get("fddStatus")
            // The name is stored on restApi and, through also, written to user_ame_tv in the same
            // step.
            restApi.name = (data.get("name") as String?).also {
                view?.findViewById<TextView>(R.id.user_ame_tv)?.text = it
            }
            SpUtil.setDrivertype(driverType as String?)
            SpUtil.setFddStatus((fddStatus as Boolean))
            if ("1" == driverType) {
                view?.findViewById<TextView>(R.id.tvUpgradeDriver)?.text = "已升级"
            } else {
                view?.findViewById<TextView>(R.id.tvUpgradeDriver)?.text = "去升级>>"
            }
            if ((fddStatus)) {
                view?.findViewById<TextView>(R.id.tvRealName)?.text = "已实名"
            } else {
                view?.findViewById<TextView>(R.id.tvRealName)?.text = "去实名>>"
            }
            // A missing app_status falls back to "未认证", so appStatus is never null after this
            // branch.
            if (data["app_status"] == null) {
                restApi.appStatus = "未认证"
            } else {
                restApi.appStatus = data["app_status"].toString()
            }
        }
        // Empty is reachable only when app_status holds an empty string; rz_tv is then cleared and
        // hidden.
        if (restApi.appStatus.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.rz_tv)?.text = ""
            view?.findViewById<TextView>(R.id.rz_tv)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.rz_tv)?.text = restApi.appStatus
            view?.findViewById<TextView>(R.id.rz_tv)?.visibility = View.VISIBLE
        }

    }
}
