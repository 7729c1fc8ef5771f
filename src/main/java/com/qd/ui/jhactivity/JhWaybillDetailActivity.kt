package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** A waybill's details. */
class JhWaybillDetailActivity : PlainActivity("运单详情")
