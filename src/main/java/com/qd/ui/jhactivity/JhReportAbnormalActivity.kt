package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Reports a problem with a waybill. */
class JhReportAbnormalActivity : PlainActivity("异常上报")
