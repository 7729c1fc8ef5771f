/*
 * Base for placeholder screens: a subclass passes only its title. The title fills the layout's
 * text view in onCreate and the title bar in onPostCreate, where the apply button is hidden.
 */
package com.qd.ui.base

import android.os.Bundle
import android.widget.TextView
import com.qd.jhtmsdriver.R

/** A screen that shows its title under the title bar. */
open class PlainActivity(private val title: String) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        findViewById<TextView>(R.id.plain_tv).text = title
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName(title)
        mTitleBar.setHideApply()
    }
}
