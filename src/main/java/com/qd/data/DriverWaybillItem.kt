package com.qd.data

import java.io.Serializable

/** A waybill row of the driver's lists. */
class DriverWaybillItem : Serializable {
    var shipmentID: Int = 0
    var shipmentNo: String = ""
    var shipmentStatus: String = ""
    var bsCustomer: String? = null
    var vehicleNo: String = ""
    var driverName: String = ""
    var originDistrictCode: String? = null
    var destDistrictCode: String? = null
    var originlatitude: Double = 0.0
    var originlongitude: Double = 0.0
    var destlatitude: Double = 0.0
    var destlongitude: Double = 0.0
    var originName: String = ""
    var destName: String = ""
}
