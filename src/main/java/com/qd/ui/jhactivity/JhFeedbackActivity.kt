package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Feedback to the operator. */
class JhFeedbackActivity : PlainActivity("意见反馈")
