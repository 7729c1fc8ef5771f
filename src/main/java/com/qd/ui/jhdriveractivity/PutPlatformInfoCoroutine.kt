/*
 * Awaits a PutPlatformInfoResult for the map on the controller and only logs when the result code
 * is anything but 1.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi

internal class PutPlatformInfoCoroutine(private val activity: JhDriverHomeActivity, private val map: Map<String, Any>) {
    suspend fun run(controller: AsyncController) {
        val result = controller.await(PutPlatformInfoResult(activity, map))
        if(result.code != 1){
            // Message "logout" is ignored, empty or null messages log a fixed text, and any other
            // message is logged as is.
            when(result.message){
                "logout" -> {}
                "" -> Log.e(activity.TAG, "上传平台到后台失败")

                null -> Log.e(activity.TAG, "上传平台到后台失败")
                else -> Log.e(activity.TAG, result.message)
            }
        }
    }
}
