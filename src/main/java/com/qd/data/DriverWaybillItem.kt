/*
 * Serializable waybill row, so a whole item can travel in an Intent extra or a Bundle between
 * screens and inside events such as PlatformAddOrDeleteEvent. The required texts start empty, the
 * coordinates at 0.0 and the optional fields at null, so a row filled only in part never holds
 * null where the type forbids it. Quantities, weights and volumes are kept as text.
 */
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
    var originProvince: String? = null
    var originCity: String? = null
    var originDistrict: String? = null
    var destProvince: String? = null
    var destCity: String? = null
    var destDistrict: String? = null
    var buyPriceMethod: String? = null
    var buySettleMethod: String? = null
    var shipVolume: String? = null
    var shipQty: String? = null
    var shipWeight: String? = null
    var isCanAutoInput: Int? = null
    var loadQty: String? = null
    var loadWeight: String? = null
    var loadVolume: String? = null
    var unloadQty: String? = null
    var unloadWeight: String? = null
    var unloadVolume: String? = null
}
