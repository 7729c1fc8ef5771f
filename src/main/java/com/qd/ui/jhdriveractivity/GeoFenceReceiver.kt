/*
 * Listens for geofence broadcasts and, when the fence reports status 1 for a type "1" fence id,
 * posts shipment status "60" to the server. The receiver keeps the activity and reads the session
 * token, user id, longitude, latitude and address from its restApi when the update is sent. The
 * update call runs in an async block, so onReceive returns without waiting for it.
 */
package com.qd.ui.jhdriveractivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import co.metalab.asyncawait.async
import com.amap.api.fence.GeoFence

internal class GeoFenceReceiver(private val activity: JhDriverHomeActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action == activity.GEOFENCE_BROADCAST_ACTION) {
            val bundle = intent.extras
            bundle!!.getString("fenceid")
            val customId = bundle.getString("customId")
            val fence = bundle.getParcelable<GeoFence>("fence")
            val knowStatus = fence!!.status
            if (!TextUtils.isEmpty(customId)) {
                // customId must have the form "<shipmentID>|<type>" with at least one "|". For
                // example, "123|1" gives shipmentID "123" and type "1".
                val shipmentID = customId!!.split("|")[0]
                val type = customId.split("|")[1]
                var shipmentStatus = ""
                // Only type "1" together with fence status 1 maps to a status. Every other
                // combination leaves shipmentStatus empty, and nothing is sent.
                if ("1" == type && knowStatus == 1) {
                    shipmentStatus = "60"
                }

                if (shipmentStatus != "") {
                    val map: MutableMap<String, Any?> = mutableMapOf()
                    map["shipmentStatus"] = shipmentStatus
                    map["shipmentID"] = shipmentID
                    map["token"] = activity.restApi.token
                    map["userID"] = activity.restApi.userIdInJhServer
                    map["longitude"] = activity.restApi.longitude
                    map["latitude"] = activity.restApi.latitude
                    map["address"] = activity.restApi.address
                    // await runs updateShipment off the calling thread. Only errors raised while
                    // reading the result are caught and logged.
                    async {
                        val result = await { activity.restApi.updateShipment(map) }
                        try {
                            // the response is only read, not evaluated
                            result.code
                        } catch (e: Exception) { e.printStackTrace()
                            Log.e("bulkuploaderror",
                                Unit.toString())}
                    }
                }

            }
        }
    }
}
