/*
 * Fetches the waybills awaiting restart and re-registers each one with LocationOpenApi. The fetch
 * goes through await on a PauseingRestartResult built from the activity and the request map, so
 * the function must be called inside an async block. On code 1, each waybill gets its own restart
 * call with a one-element ShippingNoteInfo array and a PauseingRestartShipmentListener. Any other
 * code logs the server message, except when the message is "logout".
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONObject
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.qd.api.json.WaybillBean

suspend fun AsyncController.loadPauseingRestartShipment(activity: JhDriverHomeActivity, map: Map<Any, Any?>) {
    val result = await(PauseingRestartResult(activity, map))
    Log.e("待重新开始的运单","2")
    if (result.code == 1) {
        Log.e("待重新开始的运单","3")
        // data is cast to a WaybillBean list without a check. An empty list skips the loop, and no
        // restart call is made.
        val shippingNoteInfoList = result.data as ArrayList<WaybillBean>
        val json = JSONObject.toJSONString(shippingNoteInfoList)
        Log.e("待重新开始的运单", json)
        if (shippingNoteInfoList.size > 0) {
            // Every restart call takes its vehicle number and driver name from this first waybill,
            // while the note contents come from the current waybill.
            val firstWaybill = shippingNoteInfoList[0]
                        for (it in shippingNoteInfoList) {
                            // A fresh list per waybill means each restart call carries exactly one
                            // note. For example, three waybills give three calls with one note
                            // each.
                            val list: ArrayList<ShippingNoteInfo> = ArrayList()
                            val shippingNoteInfo = ShippingNoteInfo()
                            shippingNoteInfo.shippingNoteNumber = it.shipmentNo
                            shippingNoteInfo.serialNumber = "0000"
                            // District codes are set only when they are present and non-empty;
                            // otherwise the note keeps its default values.
                            if (it.originDistrictCode != null && !it.originDistrictCode.isEmpty()) {
                                shippingNoteInfo.startCountrySubdivisionCode = it.originDistrictCode.toString()

                            }

                            if (it.destDistrictCode != null && !it.destDistrictCode.isEmpty()) {
                                shippingNoteInfo.endCountrySubdivisionCode = it.destDistrictCode.toString()
                            }
                            shippingNoteInfo.vehicleNumber = it.vehicleNo
                            shippingNoteInfo.driverName = it.driver1Name
                            shippingNoteInfo.startLatitude = it.originlatitude.toDouble()
                            shippingNoteInfo.startLongitude = it.originlongitude.toDouble()
                            shippingNoteInfo.endLongitude = it.destlongitude.toDouble()
                            shippingNoteInfo.endLatitude = it.destlatitude.toDouble()
                            shippingNoteInfo.startLocationText = it.originName
                            shippingNoteInfo.endLocationText = it.destName
                            list.add(shippingNoteInfo)
                            LocationOpenApi.restart(activity, firstWaybill.vehicleNo,
                                    firstWaybill.driver1Name,
                                    "[03]换手机|换车|换人",
                                    list.toTypedArray(),
                                    PauseingRestartShipmentListener(it, activity, firstWaybill))

                        }
        }
    } else {
        if (result.message != null) {
            // "logout" is skipped without logging. A null or empty message falls back to the
            // generic restart error text.
            if (result.message != "logout") {
                if (result.message == null || result.message.isEmpty()) {
                    Log.e(activity.TAG,  "restart获取运单出错")
                } else {
                    Log.e(activity.TAG,  result.message)
                }
            }
        } else {
            Log.e(activity.TAG,  "restart获取运单出错")
        }
    }
}
