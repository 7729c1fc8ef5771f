package com.qd.ui.jhdriveractivity

import com.qd.ui.base.PlainActivity

/** The driver's information form; "auth" marks a driver whose certified information is locked. */
class JhDriverMyInfoActivity : PlainActivity("我的信息")
