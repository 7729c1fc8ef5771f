/*
 * Fetches the driver's waybills through the activity, turns the qualifying ones into
 * ShippingNoteInfo entries appended to activity.orderListDetail, and then initialises the location
 * platform for the detected customer. The first non-null item whose bsCustomer matches one of two
 * known customer names fixes carrier for the whole pass. Only items of that same customer with
 * status "40", "50" or "60" become entries. initPlatform runs once after the loop, and only when a
 * carrier was found, so the list is filled before the platform starts. Failed results are logged
 * unless the message is "logout".
 */
package com.qd.ui.jhdriveractivity

import android.text.TextUtils
import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONObject
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.qd.api.json.WaybillBean
import com.qd.ui.biz.PlatformInfo

internal suspend fun AsyncController.loadLoadingData(activity: JhDriverHomeActivity, map: Map<Any, Any?>) {
    // await runs loadLoadingDataResult off the calling coroutine and resumes with its result; code
    // 1 is handled as success and every other code goes to the else branch.
    await { activity.loadLoadingDataResult(map) }.let {
        when (it.code) {
            1 -> {
                (it.data as ArrayList<WaybillBean>).let { dataList ->
                    Log.e("加载运单执行中上传到部data:", JSONObject.toJSONString(dataList))
                    // An empty list leaves carrier at 0, so no entries are added and initPlatform
                    // is not called.
                    if (dataList.size > 0) {
                        //1-第一个货主，2-第二个货主
                        var carrier = 0
                        for (item in dataList) {

                            // Null entries in the parsed list are skipped before any field is
                            // read.
                            if (item == null) {
                                continue
                            }
                            //获取货主
                            if (carrier == 0) {
                                // Once carrier is non-zero this block is skipped, so a later item
                                // can never change it; for example, items [unknown, AH customer,
                                // TJ customer] give carrier AH, and only the AH item can be added.
                                if (!item.bsCustomer.isNullOrEmpty()) {
                                    carrier = if (item.bsCustomer == "天津卡满行供应链管理有限公司") {
                                        PlatformInfo.TJ
                                    } else if (item.bsCustomer == "安徽卡满行物流科技有限公司") {
                                        PlatformInfo.AH
                                    } else {
                                        0
                                    }
                                }
                            }

                            // Items before the first recognized customer are skipped. After that,
                            // only items of that customer pass the next check, since the platform
                            // is initialised for it alone.
                            if (carrier == 0 || TextUtils.isEmpty(item.bsCustomer)) {
                                continue
                            }
                            //验证运单开启有效
                            if (((carrier == PlatformInfo.TJ && item.bsCustomer == "天津卡满行供应链管理有限公司") || (carrier == PlatformInfo.AH && item.bsCustomer == "安徽卡满行物流科技有限公司")) && (item.shipmentStatus == "40" || item.shipmentStatus == "50" || item.shipmentStatus == "60")) {
                                // This function only appends to orderListDetail and never clears
                                // it, so each call adds to what the list already holds.
                                val shippingNoteInfo = ShippingNoteInfo()
                                shippingNoteInfo.shippingNoteNumber = item.shipmentNo
                                shippingNoteInfo.serialNumber = "0000"
                                // District codes are set only when present; otherwise those fields
                                // keep whatever ShippingNoteInfo holds by default.
                                if (!item.originDistrictCode.isNullOrEmpty()) {
                                    shippingNoteInfo.startCountrySubdivisionCode = item.originDistrictCode.toString()
                                }
                                if (!item.destDistrictCode.isNullOrEmpty()) {
                                    shippingNoteInfo.endCountrySubdivisionCode = item.destDistrictCode.toString()
                                }
                                shippingNoteInfo.vehicleNumber = item.vehicleNo
                                shippingNoteInfo.driverName = item.driver1Name
                                shippingNoteInfo.startLatitude = item.originlatitude.toDouble()
                                shippingNoteInfo.startLongitude = item.originlongitude.toDouble()
                                shippingNoteInfo.endLongitude = item.destlongitude.toDouble()
                                shippingNoteInfo.endLatitude = item.destlatitude.toDouble()
                                shippingNoteInfo.startLocationText = item.originName
                                shippingNoteInfo.endLocationText = item.destName
                                activity.orderListDetail.add(shippingNoteInfo)
                                Log.w("shipmentNo", shippingNoteInfo.shippingNoteNumber)
                                Log.w("serialNumber", shippingNoteInfo.serialNumber)
                                Log.w("startCountryCode", shippingNoteInfo.startCountrySubdivisionCode)
                                Log.w("destDistrictCode", shippingNoteInfo.endCountrySubdivisionCode)
                            }
                        }
                        //有货主，初始化平台
                        if (carrier != 0) {
                            // Called once after the whole list is processed, with the carrier
                            // fixed by the first recognised item.
                            activity.initPlatform(carrier)

                        }
                    }
                }
            }
            else -> {
                // A "logout" message returns without logging; a null or empty message logs the
                // generic error text, and any other message is logged as is.
                it.message?.let { msg ->
                    if (msg == "logout") {
                        return;
                    } else {
                        val tag = activity.TAG
                        if (msg.isNullOrEmpty()) {
                            Log.e(tag, "获取运单出错")
                        } else {
                            Log.e(tag, msg)
                        }
                    }
                } ?: let {
                    Log.e(activity.TAG, "获取运单出错")
                }
            }
        }

    }
}
