package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi
import kotlin.jvm.internal.Ref

/**
 * 更新版本信息
 */
internal class  AppVersionUpdateRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Ref.ObjectRef<*>) : () -> RestApi.Result {

    /**
     * Runs inside await, off the UI thread, and passes map.element unchanged.
     */
    override operator fun invoke(): RestApi.Result {
        return bak.restApi.appVersionUpdate(map.element)
    }
}
