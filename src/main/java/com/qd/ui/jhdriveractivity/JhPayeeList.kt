package com.qd.ui.jhdriveractivity

import com.qd.ui.base.PlainActivity

/** The payee accounts. */
class JhPayeeList : PlainActivity("收款账户")
