package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * 更新用户头像
 */
internal class  BindingIconRequest(
        private val bak: JhDriverHomeActivityBak,
        private val map: Any?) : () -> RestApi.Result {

    /**
     * Runs inside await, off the UI thread, and passes map unchanged.
     */
    override operator fun invoke(): RestApi.Result {
        return bak.restApi.updateIcon(map)
    }
}
