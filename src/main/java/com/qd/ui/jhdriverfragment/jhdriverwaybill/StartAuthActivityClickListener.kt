/*
 * Handles a dialog button press by starting JhFddAuthActivity from the fragment's host activity
 * and then dismissing the dialog. The value of which is ignored.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.DialogInterface
import android.content.Intent
import com.qd.ui.jhactivity.JhFddAuthActivity

class StartAuthActivityClickListener(private val fragment: JhInTransportFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.startActivity(
                Intent(
                        fragment.activity,
                        JhFddAuthActivity::class.java
                )
        )
        dialog.dismiss()
    }
}
