/*
 * Wraps a shipment fetch for await, passing map unchanged to getShipment off the UI thread.
 */
package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * 加载运单(子线程)
 */
internal class  LoadingShipmentRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Any?) : () -> RestApi.Result {

    override operator fun invoke(): RestApi.Result {
        return bak.restApi.getShipment(map)
    }
}
