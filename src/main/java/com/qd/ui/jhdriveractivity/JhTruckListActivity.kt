package com.qd.ui.jhdriveractivity

import com.qd.ui.base.PlainActivity

/** The driver's trucks. */
class JhTruckListActivity : PlainActivity("我的车辆")
