/*
 * Dialog button listener bound to one fragment: a click calls the fragment's auth() first, then
 * dismisses the dialog.
 */
package com.qd.ui.jhdriverfragment

import android.content.DialogInterface

class JhDriverMyInformationFragmentInitListenerMultiClickPositive(val fragment: JhDriverMyInformationFragment):DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.auth()
        dialog.dismiss()
    }

}
