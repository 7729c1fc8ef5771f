package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

/**
 * map.element is read only when invoked, so the map assigned last before the call is the one sent.
 */
internal class PutOrderTruckCall(private val bak: JhDriverHomeActivityBak, private val map: Ref.ObjectRef<Map<String, Any>>) : Function0<RestApi.Result> {
  override fun invoke(): RestApi.Result = bak.restApi.reportGpsPosition(map.element)

}
