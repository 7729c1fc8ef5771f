package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.DialogInterface

object DismissDialogClickListener2 : DialogInterface.OnClickListener {
    /**
     * Ignores which, so any button it is attached to closes the dialog.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
