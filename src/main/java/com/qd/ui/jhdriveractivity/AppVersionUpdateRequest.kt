package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * 更新版本信息
 */
internal class  AppVersionUpdateRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Any?) : () -> RestApi.Result {

    /**
     * Runs inside await, off the UI thread, and passes map unchanged.
     */
    override operator fun invoke(): RestApi.Result {
        return bak.restApi.appVersionUpdate(map)
    }
}
