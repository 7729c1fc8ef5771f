package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Changes the phone number. */
class JhModifyPhoneActivity : PlainActivity("修改手机号")
