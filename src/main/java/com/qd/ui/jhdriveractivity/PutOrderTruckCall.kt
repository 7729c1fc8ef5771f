/*
 * Wraps restApi.reportGpsPosition(map) as a function with no arguments so that putOrderTruckTask
 * can pass it to await.
 */
package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

internal class PutOrderTruckCall(private val bak: JhDriverHomeActivityBak, private val map: Map<String, Any>) : Function0<RestApi.Result> {
  override fun invoke(): RestApi.Result = bak.restApi.reportGpsPosition(map)

}
