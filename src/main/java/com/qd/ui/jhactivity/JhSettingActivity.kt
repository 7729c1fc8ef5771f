package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** The app's settings. */
class JhSettingActivity : PlainActivity("设置")
