package com.qd.api.json

/** The driver's type and real-name state. */
class DriverBean {
    var driverType: String? = null
    var fddStatus: Boolean = false
    var status: Boolean = false
}
