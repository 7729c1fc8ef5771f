package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * Wraps the platform-info upload as a function for await.
 */
internal class PutPlatformInfoResult(private val activity: JhDriverHomeActivity,
                                    private val map: Map<String, Any>) : () -> RestApi.Result {
    override fun invoke(): RestApi.Result {
        return activity.restApi.putPlatInfo(map)
    }
}
