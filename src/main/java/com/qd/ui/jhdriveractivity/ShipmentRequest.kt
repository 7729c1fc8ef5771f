package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * 获取运单列表
 */
internal class  ShipmentRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Any?) : () -> RestApi.Result {

    /**
     * Runs inside await, off the UI thread, and passes map unchanged.
     */
    override operator fun invoke(): RestApi.Result {
        return bak.restApi.getShipment(map)
    }
}
