package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

/**
 * 获取运单列表
 */
internal class  ShipmentRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Ref.ObjectRef<*>) : () -> RestApi.Result {

    /**
     * Runs inside await, off the UI thread, and passes map.element unchanged.
     */
    override operator fun invoke(): RestApi.Result {
        return bak.restApi.getShipment(map.element)
    }
}
