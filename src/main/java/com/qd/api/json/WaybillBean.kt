package com.qd.api.json

/** A waybill as the server lists it for the driver. */
class WaybillBean {
    var shipmentID: Int = 0
    var shipmentNo: String = ""
    var shipmentStatus: String = ""
    var bsCustomer: String? = null
    var vehicleNo: String = ""
    var driver1Name: String = ""
    var originDistrictCode: String? = null
    var destDistrictCode: String? = null
    var originlatitude: String = "0"
    var originlongitude: String = "0"
    var destlatitude: String = "0"
    var destlongitude: String = "0"
    var originName: String = ""
    var destName: String = ""
    var isAuto: Boolean = false
}
