/*
 * Uploads a GPS position map through reportGpsPosition and logs the outcome. It awaits the
 * request, so it must run inside an async block. On code 1 it logs the coordinates and the
 * waybill's shipmentID; otherwise it logs the server message, or "Error" when there is none.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.json.WaybillBean

internal suspend fun AsyncController.putLocation(activity: JhDriverHomeActivity, map: Map<String, Any>, waybill: WaybillBean) {
    val result = await { activity.restApi.reportGpsPosition(map) }
    try {
        if (result.code == 1) {
            // These coordinates are read from restApi when the log is written, not from the map
            // that was uploaded.
            val str=activity.restApi.longitude.toString()+","+activity.restApi.latitude.toString()
            Log.i("上传坐标成功，坐标位置",str)
            Log.i("上传坐标成功，运单ID：",waybill.shipmentID.toString())
        } else {
            if (result.message != null) {
                Log.e("upload location error",
                        result.message)
            } else {
                Log.e("upload location error", "Error")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("upload location error", Unit.toString())
    }
}
