/*
 * Loads the driver's waybills for two activity types, rebuilding each activity's upload list and
 * order map and merging new waybills into its order list, then calls putLocation for each fetched
 * waybill.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi
import com.qd.api.json.WaybillBean
import com.qd.ui.data.ReportTime

/**
 * 加载数据loadData（） activity:JhDriverHomeActivity, map: Map<Any, Any>
 */
suspend fun AsyncController.loadData(activity:JhDriverHomeActivity, map: Map<Any, Any>) {
    val result: RestApi.Result = await { activity.loadDataResult(map) }
    // The flag is cleared before the result is checked, so failed loads reset it too.
    activity.loadOrder = false
    if (result.code == 1) {
        ReportTime.REPORTTIME = System.currentTimeMillis()
        // mapOrder and gpsUploadList hold only this response, while listOrder keeps older entries
        // and only grows.
        activity.mapOrder.clear()
        activity.gpsUploadList.clear()
        val waybills = result.data as ArrayList<WaybillBean>
        if (waybills.size != 0) {
            for (bean in waybills) {
                activity.gpsUploadList.add(bean)
                activity.mapOrder[bean.shipmentID] = false
                // 只添加列表中还没有的运单
                if (activity.listOrder.filter { it.shipmentID == bean.shipmentID }.isEmpty()) {
                    activity.listOrder.add(bean)
                }
            }
        }
        // putLocation runs only after the loop has rebuilt gpsUploadList.
        for (bean in activity.gpsUploadList) {
            activity.putLocation(bean)
        }
    } else if (result.message != null) {
        // A "logout" message is not logged; other messages are logged, or a fixed text when empty.
        if (result.message != "logout") {
            if (result.message == null || result.message!!.isEmpty()) {
                Log.e(activity.TAG, "获取运单出错")
            } else {
                Log.e(activity.TAG, result.message.toString())
            }
        }
    } else {
        Log.e(activity.TAG, "获取运单出错")
    }
}

/**
 * 加载运单数据
 */
suspend fun AsyncController.loadData(bak: JhDriverHomeActivityBak, map: Any?) {
    // Same flow as the overload above, but the request goes through ShipmentRequest on the Bak
    // activity.
    val result = await(ShipmentRequest(bak, map))
    bak.loadOrder = false
    if (result.code == 1) {
        ReportTime.REPORTTIME = System.currentTimeMillis()
        bak.mapOrder.clear()
        bak.gpsUploadList.clear()
        val list = result.data as ArrayList<WaybillBean>
        if(list.size != 0) {
            for(data in list) {
                bak.gpsUploadList.add(data)
                bak.mapOrder[data.shipmentID] = false
                val res = bak.listOrder.filter { it.shipmentID == data.shipmentID }
                if(res.isEmpty()) {
                    bak.listOrder.add(data)
                }
            }
        }

        for(data in bak.gpsUploadList) {
            bak.putLocation(data)
        }
    } else if (result.message!= null) {
        if (result.message != "logout") {
            if(result.message.isNullOrEmpty()) {
                Log.e(bak.TAG, "获取运单出错")
            }else {
                Log.e(bak.TAG, result.message)
            }
        }
    } else {
        Log.e(bak.TAG, "获取运单出错")
    }
}
