package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** The driver's common routes. */
class CommonRouteActivity : PlainActivity("常用路线")
