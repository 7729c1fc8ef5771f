package com.qd.ui.jhactivity

import com.qd.ui.base.PlainActivity

/** Signs a waybill's contract. */
class JhAgentWebActivity : PlainActivity("电子合同")
