package com.qd.ui.jhfragment

import com.qd.ui.base.PlainFragment

/** The account tab. */
class JhAccountFragment : PlainFragment("账户")
