/*
 * Dismisses whatever dialog it is attached to, regardless of which button was pressed, using one
 * shared instance.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // 弹出窗中的取消事件
        dialog.dismiss()
    }
}
