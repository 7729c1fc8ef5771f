/*
 * Sends one GPS position report by awaiting PutOrderTruckCall, then logs the outcome. Code 1 logs
 * the coordinates read back from restApi together with the shipment ID. Any other code logs the
 * server message.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi

internal suspend fun AsyncController.putOrderTruckTask(bak: JhDriverHomeActivityBak, map: Map<String, Any>, shipmentID: Int) {

  suspend fun logUploaded() {
    // The coordinates logged here are read from restApi after the call returns, not from map.
    Log.i("上传坐标成功，坐标位置", bak.restApi.getLongitude().toString() + "," + bak.restApi.getLatitude().toString())
    Log.i("上传坐标成功，运单ID：", shipmentID.toString())
  }

  suspend fun logMessage(result: RestApi.Result) {
    Log.e("upload location error", result.message)
  }

  suspend fun logError() {
    Log.e("upload location error", "Error")
  }

  suspend fun logException(e: Exception) {
    e.printStackTrace()
    Log.e("upload location error", Unit.toString())
  }
  // The await sits outside the try, so logException only covers exceptions from the logging branches.
  val result = await(PutOrderTruckCall(bak, map))
  try {
    when (result.code) {
      1 -> logUploaded()
      else ->
        if (result.message != null) {
          logMessage(result)
        } else {
          logError()
        }
    }
  } catch (e: Exception) {
    logException(e)
  }

}
