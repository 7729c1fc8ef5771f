/*
 * Wraps getShipmentNewDriverPauseing(map) as a no-argument function returning RestApi.Result, so
 * it can be passed to await and called later.
 */
package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

internal class PauseingRestartResult(val activity: JhDriverHomeActivity, val map: Map<Any, Any?>) : () -> RestApi.Result {
    override fun invoke(): RestApi.Result {
            return activity.restApi.getShipmentNewDriverPauseing(map)
    }
}
