/*
 * Awaits the activity's REST call that updates the shipment pause status with the map, then logs a
 * fixed marker line.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi

internal class UpdateShipPausestatusCoroutine(private val activity: JhDriverHomeActivity, private val map: Map<String, Any>) {
    suspend fun run(controller: AsyncController) {
        controller.await {  activity.restApi.updateShipmentPuaseStatus(map)}
        Log.e("暂停的运单","2")
    }

}
