/*
 * Fetches the person certification info for the given map, hides the loading view before checking
 * the code, and on code 1 shows a success toast only for "审核通过"; every other message calls auth().
 */
package com.qd.ui.jhdriverfragment

import co.metalab.asyncawait.AsyncController
import com.youth.xframe.widget.XToast

private suspend fun JhDriverMyInformationFragment.funRealname(controller: AsyncController, map: Map<String, String>) {

    val result = controller.await { restApi.getPersonCertinfo(map) }
    hideLoadingView()
    if (result.code == 1) {
        when (result.message) {
            "未激活" -> {
                auth()
            }
            "400" -> {
                auth()
            }
            "审核通过" -> {
                XToast.success("提交成功")
            }
            else -> {
                auth()
            }
        }
    }
}
