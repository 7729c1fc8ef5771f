/*
 * Base for placeholder pages: the view is built in code as one centred TextView holding the title
 * passed by the subclass, with no layout file.
 */
package com.qd.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** A page that shows its title. */
open class PlainFragment(private val title: String) : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                text = title
                gravity = Gravity.CENTER
            }
}
