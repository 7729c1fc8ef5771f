package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

internal class PutPlatformInfoCall(private val bak: JhDriverHomeActivityBak, private val map: Ref.ObjectRef<Map<String, Any>>) : Function0<RestApi.Result> {
  /**
   * map.element is read at call time, not when this object is built.
   */
  override fun invoke(): RestApi.Result = bak.restApi.putPlatInfo(map.element)

}
