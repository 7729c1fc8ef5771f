/*
 * Fetches the ID card back-side data for the given map inside an async/await block. On result code
 * 1 with non-null data, it converts the JSON object into an IdBackInfo stored in idBackInfo;
 * otherwise it reacts to the message.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.IdBackInfo
import com.youth.xframe.widget.XToast

fun JhDriverMyInfoImageActivityBak.phraseIdBack(map:Map<*,*>) {
    async {
        val result = await {
            restApi.getIdBackInfo(map)
        }
        // The loading view is hidden before the code check, so it clears on both success and
        // failure.
        hideLoadView()
        if (result.code == 1) {
            if (result.data != null) {
                val json = result.data as JSONObject

                idBackInfo = JSON.toJavaObject(json,IdBackInfo::class.java)
            }
        } else {
            when (result.message) {
                "logout" -> {

                }
                null -> {
                    Log.w(TAG,"解析失败")
                }
                else -> XToast.warning(result.message)
            }
        }
    }
}
