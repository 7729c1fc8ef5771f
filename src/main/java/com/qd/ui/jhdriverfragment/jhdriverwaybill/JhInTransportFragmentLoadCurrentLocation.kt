/*
 * Runs the location lookup as an extension on AsyncController, so the REST call is wrapped in
 * await and the checks below run once it returns. Every failing path hides the fragment's loading
 * view and shows the same warning toast. Only the success path leaves the loading view showing,
 * and hands over to uploadDataJiedan instead.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.LocationDetail
import com.youth.xframe.widget.XToast

/**
 * Sends map as the request parameters. The fragment continues to
 * uploadDataJiedan only when code is 1 and a usable address comes back.
 */
suspend fun AsyncController.loadCurrentLocation(fragment: JhInTransportFragment, map: Map<String, Any?>) {
    val result: RestApi.Result = await { fragment.getRestApi().getCurrentLocation(map) }
    if (result.code == 1) {
        if (result.data == null) {
            fragment.hideLoadingView()
            XToast.warning("未获取到当前位置")
            return
        } else {
            // The as cast throws if data is present but is not a JSONObject, because nothing
            // checks its type first.
            val locationDetail: LocationDetail = JSON.toJavaObject(
                    result.data as JSONObject,
                    LocationDetail::class.java
            )
            // Null and empty addresses are rejected together, and only this branch also writes a
            // log warning.
            if (locationDetail.formatted_address.isNullOrEmpty()) {
                XToast.warning("未获取到当前位置")
                fragment.hideLoadingView()
                Log.w("获取当前位置", "详细信息为空")
            } else {
                // A literal "{}" string also counts as no address.
                if (locationDetail.formatted_address == "{}") {
                    XToast.warning("未获取到当前位置")
                    fragment.hideLoadingView()
                } else {
                    // All three fields are set before uploadDataJiedan is called, so they are in
                    // place when it runs. The coordinates come from the RestApi, not from
                    // locationDetail.
                    fragment.address = locationDetail.formatted_address
                    fragment.lat = fragment.getRestApi().getLatitude()
                    fragment.lng = fragment.getRestApi().getLongitude()
                    fragment.uploadDataJiedan()
                }
            }
        }
    } else {
        fragment.hideLoadingView()
        XToast.warning("未获取到当前位置")
    }
}
