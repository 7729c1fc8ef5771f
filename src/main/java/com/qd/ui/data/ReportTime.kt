package com.qd.ui.data

/** When the position was last reported, and the minutes between reports. */
object ReportTime {
    @JvmField
    var REPORTTIME: Long = 0

    @JvmField
    var OVERTIME: Long = 1
}
