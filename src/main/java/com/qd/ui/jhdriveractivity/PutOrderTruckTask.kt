package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi

internal suspend fun AsyncController.putOrderTruckTask(bak: JhDriverHomeActivityBak, map: Map<String, Any>, shipmentID: Int) {

  suspend fun bodyCode1() {
    Log.i("上传坐标成功，坐标位置", bak.restApi.getLongitude().toString() + "," + bak.restApi.getLatitude().toString())
    Log.i("上传坐标成功，运单ID：", shipmentID.toString())
  }

  suspend fun bodyMsgNotNull(result: RestApi.Result) {
    Log.e("upload location error", result.message)
  }

  suspend fun bodyMsg1() {
    Log.e("upload location error", "Error")
  }

  suspend fun bodyCatch(e: Exception) {
    e.printStackTrace()
    Log.e("upload location error", Unit.toString())
  }
  // The await sits outside the try, so bodyCatch only covers exceptions from the logging branches.
  val result = await(PutOrderTruckCall(bak, map))
  try {
    when (result.code) {
      // Code 1 is success. Any other code logs the server message, or "Error" when the message is
      // null.
      1 -> bodyCode1()
      else ->
        if (result.message != null) {
          bodyMsgNotNull(result)
        } else {
          bodyMsg1()
        }
    }
  } catch (e: Exception) {
    bodyCatch(e)
  }

}
