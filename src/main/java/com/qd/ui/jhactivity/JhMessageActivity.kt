package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** The driver's messages. */
class JhMessageActivity : PlainActivity("我的消息")
