package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.DialogInterface
import android.content.Intent
import com.qd.ui.jhactivity.JhFddAuthActivity

class StartAuthActivityClickListener2(private val fragmentRef: JhInTransportFragment) : DialogInterface.OnClickListener {
    /**
     * Same behaviour as StartAuthActivityClickListener: opens JhFddAuthActivity, then dismisses
     * the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragmentRef.startActivity(
                Intent(
                        fragmentRef.activity,
                        JhFddAuthActivity::class.java
                )
        )
        dialog.dismiss()
    }
}
