package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.DialogInterface

/**
 * Stateless singleton, so one instance can serve any dialog button.
 */
object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // 弹出窗中的取消事件
        di.dismiss()
    }
}
