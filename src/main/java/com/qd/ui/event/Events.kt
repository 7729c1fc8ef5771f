package com.qd.ui.event

import com.qd.data.DriverWaybillItem

/** Starts (type 2) or stops (any other type) platform reporting for a waybill. */
class PlatformAddOrDeleteEvent(val type: Int, val driverWaybillItem: DriverWaybillItem)

/** The driver entered a waybill's fence. */
class GeoWaybillIncomeEvent(val shipmentID: Int, val reportTime: Long)

/** The driver stays in a waybill's fence. */
class GeoWaybillStayEvent(val shipmentID: Int, val reportTime: Long)

/** The driver left the fence, or the fix failed. */
class GeoWaybillDismissEvent
