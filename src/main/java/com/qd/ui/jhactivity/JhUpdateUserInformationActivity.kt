package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Completes the driver's information. */
class JhUpdateUserInformationActivity : PlainActivity("完善信息")
