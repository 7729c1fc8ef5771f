/*
 * Handles the results of LocationOpenApi sends. A success or code 100026 stores the current time
 * as the send time in SpUtil. Code 888884 restarts reporting through LocationOpenApi.start with
 * the activity's order list. Once reporting has restarted, it reports platform info for the last
 * order and calls sendPlatment again. The Bak variant does the same against
 * JhDriverHomeActivityBak, and it also stores each returned interval. When its restart fails, it
 * reports the last order with false as the first flag.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.qd.jhtmsdriver.SpUtil

internal class SendPlatmentListener(private val activity: JhDriverHomeActivity, private val item: ShippingNoteInfo): OnResultListener, OnSendResultListener {
    override fun onFailure(code: String?, message: String?) {
        Log.e(activity.TAG, "send上传部信息出错：" + code + " | " + message)
    }

    override fun onFailure(code: String?, message: String?, list: List<ShippingNoteInfo>?) {
        Log.e(activity.TAG, "send上传部信息出错2：" + code + " | " + message)
        // Code 100026 advances the stored send time in the same way as onSuccess does.
        if ("100026" == code) {
            SpUtil.setSendTime(System.currentTimeMillis())
        }
        if ("888884" == code) {
            // orderListDetail must be non-null here, and last() below throws if the list is empty.
            LocationOpenApi.start(activity, item.vehicleNumber, item.driverName, "开始上报", activity.orderListDetail!!.toTypedArray(), object : OnResultListener {
                override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                    Log.d(activity.TAG, "start2上传部信息成功")
                    val last = activity.orderListDetail!!.last()
                    activity.putPlatformInfo(true, false, last.shippingNoteNumber)
                    activity.sendPlatment()
                }

                override fun onFailure(code: String?, message: String?) {
                    Log.e(activity.TAG, "start2上传部信息出错：" + code + " | " + message)
                }
            })
        }
    }

    override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
        SpUtil.setSendTime(System.currentTimeMillis())
        Log.e(activity.TAG, "send上传部信息成功" + System.currentTimeMillis())
    }
}

internal class SendPlatmentListenerBak(private val bak: JhDriverHomeActivityBak, private val item: ShippingNoteInfo) : OnResultListener, OnSendResultListener {
  override fun onFailure(code: String?, message: String?) {
    Log.e(bak.TAG, "结束上传部信息出错：" + code + " | " + message)
  }

  override fun onFailure(code: String?, message: String?, list: MutableList<ShippingNoteInfo>?) {
    Log.e(bak.TAG, "结束上传部信息出错2：" + code + " | " + message)
    if ("888884" == code) {

      // The Bak path passes null where the other listener passes a label text.
      LocationOpenApi.start(bak, item.vehicleNumber, item.driverName,
        null, bak.orderListDetail.toTypedArray(),
        object : OnResultListener {
          override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
            Log.d(bak.TAG, "开始上传部信息成功")
            val shipmentID = bak.orderListDetail.last().shippingNoteNumber
            bak.putPlatformInfo(true, false, shipmentID)
            // shippingNoteInfos must be non-null. Each entry stores its interval and calls
            // sendPlatment, so a list of two entries triggers two sends.
            for (info in shippingNoteInfos!!) {
              SpUtil.setBjcInterval(info.interval)
              bak.sendPlatment()
            }
          }

          override fun onFailure(code: String?, message: String?) {
            Log.e(bak.TAG, "开始上传部信息出错：" + code + " | " + message)
            val shipmentID = bak.orderListDetail.last().shippingNoteNumber
            // A failed restart still reports the last order's shipping note number, with false as
            // the first flag.
            bak.putPlatformInfo(false, false, shipmentID)
          }
        })
    }
  }

  override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
    Log.e(bak.TAG, "结束上传部信息成功")
  }

}
