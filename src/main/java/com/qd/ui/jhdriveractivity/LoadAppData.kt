/*
 * Awaits the version request. Only on code 1 does it convert the data to AppInfoJson, store it on
 * bak and pass it to setDetail.
 */
package com.qd.ui.jhdriveractivity

import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.AppInfoJson

/**
 * 加载APP版本信息
 */
suspend fun AsyncController.loadAppData(bak: JhDriverHomeActivityBak, map: Any?) {
    val result = await(AppVersionUpdateRequest(bak, map))
    if (result.code == 1) {
        bak.detailInfo = (result.data as JSONObject).toJavaObject(AppInfoJson::class.java)
        bak.setDetail(bak.detailInfo)
    }
}
