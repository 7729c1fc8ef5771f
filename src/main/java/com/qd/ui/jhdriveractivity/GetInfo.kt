/*
 * Fetches the certification info via await, hides the loading view, then, only when code is 1,
 * toasts success for "审核通过" and calls activity.auth() for any other message.
 */
package com.qd.ui.jhdriveractivity

import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi
import com.youth.xframe.widget.XToast

/**
 * 获取个人实名认证信息
 */
suspend fun AsyncController.getInfo(activity: JhDriverHomeActivity, map: MutableMap<Any, Any>) {
    val result: RestApi.Result = await { activity.restApi.getPersonCertinfo(map) }
    activity.hideLoadingView()
    if (result.code == 1) {
        if (result .message == "未激活") {
            activity.auth()
        } else if (result.message == "400") {
            activity.auth()
        } else if (result.message == "审核通过") {
            XToast.success("提交成功")
        } else {
            //跳转到实名认证页面
            activity.auth()
        }
    }
}
