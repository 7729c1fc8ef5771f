/*
 * Stateless dialog listener that only dismisses the dialog, so one shared instance can serve any
 * dialog.
 */
package com.qd.ui.jhdriverfragment

import android.content.DialogInterface

object JhDriverMyInformationFragmentInitListenerMultiClickNegative : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
