package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Changes the password. */
class JhModifyPasswordActivity : PlainActivity("修改密码")
