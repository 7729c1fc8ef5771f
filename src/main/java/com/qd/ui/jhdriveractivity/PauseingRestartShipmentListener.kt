/*
 * Result callback for a location-platform call about one waybill. On success it logs and resets
 * the waybill's pause status to 0 through the activity. On failure it only logs the code and
 * message, so the status is left as it was.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.qd.api.json.WaybillBean

class PauseingRestartShipmentListener(val bean :  WaybillBean, val activity: JhDriverHomeActivity, item: WaybillBean) : OnResultListener {
    override fun onSuccess(shippingNoteInfos: MutableList<out ShippingNoteInfo>?) {
        Log.e(activity.TAG, "restart上传部信息成功")
        // Status 0 here, versus 2 after a successful pause in loadPauseShipment.
        activity.updateShipPausestatus(bean,0)
    }

    override fun onFailure(code: String?, message: String?) {
        Log.e(activity.TAG, "restart上传部信息出错："+code+" | "+message.toString())
    }

}
