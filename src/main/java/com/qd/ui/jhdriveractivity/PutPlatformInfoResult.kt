package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

/**
 * Wraps the platform-info upload as a function for await; map.element must be a map or null, or
 * the cast throws.
 */
internal class PutPlatformInfoResult(private val activity: JhDriverHomeActivity,
                                    private val map: Ref.ObjectRef<*>) : () -> RestApi.Result {
    override fun invoke(): RestApi.Result {
        return activity.restApi.putPlatInfo(map.element as MutableMap<String, Any?>?)
    }
}
