/*
 * Sends the given map to restApi.phraseIdCard through async/await, hides the loading view, and on
 * code 1 with non-null data turns the JSON into an IdFrontInfo held in idFrontInfo.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.IdFrontInfo
import com.youth.xframe.widget.XToast

fun JhDriverMyInfoImageActivityBak.phraseIdFront(map:Map<*,*>) {
    async {
        val result = await {
            restApi.phraseIdCard(map)
        }
        hideLoadView()
        if (result.code == 1) {
            if (result.data != null) {
                val json = result.data as JSONObject

                idFrontInfo = JSON.toJavaObject(json,IdFrontInfo::class.java)
            }

        } else {
            // A "logout" message does nothing, null only logs a warning, and any other text is
            // shown as a warning toast.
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
