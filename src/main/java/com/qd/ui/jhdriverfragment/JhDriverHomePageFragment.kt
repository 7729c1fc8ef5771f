package com.qd.ui.jhdriverfragment

import com.qd.ui.base.PlainFragment

/** The home tab. */
class JhDriverHomePageFragment : PlainFragment("首页")
