/*
 * Fetches shipments to pause and reports each one to LocationOpenApi.pause in its own call, with a
 * one-element ShippingNoteInfo array built from that shipment. The vehicle number and driver name
 * sent with every call come from the first shipment in the list, not from the shipment being
 * reported. On success, the callback marks that shipment through activity.updateShipPausestatus
 * with status 2. Failures are only logged, so that shipment's status is not updated. The loop does
 * not wait for one callback before issuing the next pause call.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONObject
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.qd.api.json.WaybillBean

internal suspend fun AsyncController.loadPauseShipment(activity: JhDriverHomeActivity, map: Map<Any, Any?>) {
    // getShipmentOld runs inside await, off the calling coroutine, and its result drives the
    // branch below.
    await { activity.restApi.getShipmentOld(map) }.let {
        Log.e("待暂停的运单", "2")
        // Any code other than 1 is logged, unless its message is "logout".
        when (it.code) {
            1 -> {
                Log.e("待暂停的运单", "3")
                (it.data as ArrayList<WaybillBean>).let { dataList ->
                    Log.e("待暂停的运单", JSONObject.toJSONString(dataList))
                    var item: WaybillBean
                    if (dataList.size>0) {
                        // item stays fixed to the first element for the whole loop and supplies
                        // vehicle and driver for every call.
                        item = dataList[0]

                        //逐条运单暂停上报，车辆和司机取第一条运单
                        for (bean in dataList) {
                           // A fresh list per bean, so each pause call carries exactly one
                           // shipment.
                           var orderList = ArrayList<ShippingNoteInfo>()
                            val shippingNoteInfo = ShippingNoteInfo()
                            shippingNoteInfo.shippingNoteNumber = bean.shipmentNo
                            shippingNoteInfo.serialNumber = "0000"
                            if (!bean.originDistrictCode.isNullOrEmpty()) shippingNoteInfo.startCountrySubdivisionCode = bean.originDistrictCode.toString()
                            if (!bean.destDistrictCode.isNullOrEmpty())  shippingNoteInfo.endCountrySubdivisionCode =  bean.destDistrictCode.toString()
                            shippingNoteInfo.vehicleNumber = bean.vehicleNo
                            shippingNoteInfo.driverName = bean.driver1Name
                            shippingNoteInfo.startLatitude = bean.originlatitude.toDouble()
                            shippingNoteInfo.startLongitude = bean.originlongitude.toDouble()
                            shippingNoteInfo.endLongitude = bean.destlongitude.toDouble()
                            shippingNoteInfo.endLatitude = bean.destlatitude.toDouble()
                            shippingNoteInfo.startLocationText = bean.originName
                            shippingNoteInfo.endLocationText = bean.destName
                            orderList?.add(shippingNoteInfo)

                            // The same fixed reason string is sent for every shipment; each call
                            // gets its own listener that captures its bean, so a success updates
                            // that bean only.
                            LocationOpenApi.pause(activity,  item.vehicleNo, item.driver1Name, "[02]换手机|换车|换人", orderList.toTypedArray(), object : OnResultListener{
                                override fun onSuccess(shippingNoteInfos: MutableList<out ShippingNoteInfo>?) {
                                    Log.e(activity.TAG, "pause上传部信息成功")
                                    // Status 2 is what a successful pause records;
                                    // PauseingRestartShipmentListener passes 0 to the same method.
                                    activity.updateShipPausestatus(bean,2)
                                }

                                override fun onFailure(code: String?, message: String?) {
                                    Log.e(activity.TAG, "pause上传部信息出错："+code+" | "+message.toString())
                                }

                            })
                        }

                    }
                }
            }
            else -> {
                // A failed request: "logout" returns silently and other messages are logged.
                it.message?.let { msg ->
                    if (msg == "logout") {
                        return;
                    } else {
                        val tag = activity.TAG
                        if (msg.isNullOrEmpty()) {
                            Log.e(tag, "pause获取运单出错")
                        } else {
                            Log.e(tag, msg)
                        }
                    }
                } ?: let {
                    Log.e(activity.TAG, "pause获取运单出错")
                }
            }
        }

    }
}
