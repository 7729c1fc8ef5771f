package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

internal class UpdateShipPausestatusCoroutine(private val activity: JhDriverHomeActivity, private val map: Ref.ObjectRef<Map<String, Any>?>) {
    suspend fun run(controller: AsyncController) {
        // The cast throws if map.element is null, so the map must be set before this runs.
        val result = controller.await {  activity.restApi.updateShipmentPuaseStatus(map.element as Map<String, Any>)}
        Log.e("暂停的运单","2")

        val abc = result.code
    }

}
