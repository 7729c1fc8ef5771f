package com.qd.ui.jhdriveractivity

import android.util.Log
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.qd.jhtmsdriver.SpUtil
import kotlin.jvm.internal.Ref

/**
 * One object serves both listener interfaces, so the two-argument onFailure below answers both of
 * them.
 */
internal class SendPlatmentListener(private val activity: JhDriverHomeActivity, private val item: Ref.ObjectRef<ShippingNoteInfo>): OnResultListener, OnSendResultListener {
    override fun onFailure(code: String?, message: String?) {
        Log.e(activity.TAG, "send上传部信息出错：" + code + " | " + message)
    }

    override fun onFailure(code: String?, message: String?, list: List<ShippingNoteInfo>?) {
        Log.e(activity.TAG, "send上传部信息出错2：" + code + " | " + message)
        // Code "100026" still stamps the send time, just as onSuccess does.
        if ("100026" == code) {
            SpUtil.setSendTime(System.currentTimeMillis())
        }
        // On "888884" reporting is restarted with the activity's order list. On success it reports
        // the last order and sends again, so orderListDetail must be non-null and non-empty.
        if ("888884" == code) {
            LocationOpenApi.start(activity, item.element!!.vehicleNumber, item!!.element!!.driverName, "开始上报", activity!!.orderListDetail!!.toTypedArray(), object : OnResultListener {
                override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                    Log.d(activity.TAG, "start2上传部信息成功")
                    val item1 = activity.orderListDetail!!.last()
                    activity.putPlatformInfo(true, false, item1.shippingNoteNumber)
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
