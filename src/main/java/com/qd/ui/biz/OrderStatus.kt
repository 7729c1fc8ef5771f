package com.qd.ui.biz

/** Set when a waybill message asks the home to open the waybill tab. */
object OrderStatus {
    @JvmField
    var ORDER = false
}
