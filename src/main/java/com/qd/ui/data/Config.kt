package com.qd.ui.data

/** Settings shared by the screens. */
object Config {
    /** Set when the account screen maintains payees instead of the driver's own card. */
    @JvmField
    var UPDATEACCOUNT = false

    @JvmField
    var CERTIFICATION_STATUS = ""

    @JvmField
    var IDEN = ""
}
