/*
 * Awaits the icon upload off the UI thread and hides the loading view. On code 1 it shows the new
 * icon; any other result gives a warning.
 */
package com.qd.ui.jhdriveractivity

import co.metalab.asyncawait.AsyncController
import com.qd.ui.biz.Utils
import com.youth.xframe.widget.XToast

/**
 * 上传用户头像
 */
suspend fun AsyncController.bindingIcon(
        bak: JhDriverHomeActivityBak,
        map: Any?,
        path: String?) {
    val result = await(BindingIconRequest(bak, map))

    bak.hideLoadingView()

    if (result.code == 1) {
        val str = if(!path.isNullOrEmpty()) {
           if(path.contains("=")) {
               // Uses the text after the last "=", so "a=b=c.png" becomes "c.png".
               path.split("=").last()
           } else {
               path
           }
        } else ""

        val iconPath = Utils.getServerImage(str)
        //头像上传成功，保存头像地址
        bak.restApi.headIcon = path

        bak.myInformationFragment?.setIcon(iconPath)
    } else if (result.message!= null) {
        // A "logout" message shows no toast.
        if (result.message != "logout") {
            XToast.warning("上传图片失败")
            XToast.warning(result.message)
        }
    } else {
        XToast.warning("上传图片失败")
    }
}
