package com.qd.ui.jhdriverfragment

import com.qd.ui.base.PlainFragment

/** The cargo supply tab. */
class JhDriverCargoSupplyFragment : PlainFragment("货源")
