/*
 * On confirm, closes the dialog and sends the driver-type update through the fragment's restApi in
 * an async block; success shows the server message and leaves the fragment, failure shows the
 * error.
 */
package com.qd.ui.jhdriverfragment

import cn.pedant.SweetAlert.SweetAlertDialog

import co.metalab.asyncawait.async

/**
 * desc   : 确认后提交司机类型更新请求
 */
internal class ToUpdateDriverTypeClickListener(private val fragment: JhDriverMyInformationFragment) : SweetAlertDialog.OnSweetClickListener {

    override fun onClick(dialog: SweetAlertDialog) {
        dialog.dismissWithAnimation()
        // Both id and userID carry userIdInJhServer, and any value may be null.
        val map = mutableMapOf<String, String?>().apply {
            put("id", fragment.restApi.userIdInJhServer)
            put("token", fragment.restApi.token)
            put("userID", fragment.restApi.userIdInJhServer)
            put("partyID", fragment.restApi.userIdServer)
        }
        fragment.async {
            fragment.restApi.updateDriverType(map)
                    .awaitResult()
                    .onSuccess {
                        fragment.showToast(it.message)
                        fragment.removeFragmentAndBack()
                    }
                    .onFailure {
                        fragment.showToast("请求失败，${it.message}")
                    }
        }
    }
}
