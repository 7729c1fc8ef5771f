/*
 * Fetches the city list off the UI thread, always passing the fixed argument "origin".
 */
package com.qd.ui.jhdriveractivity

import com.qd.api.RestApi

/**
 * 获取城市信息
 */
internal class  CityListRequest(
        private val bak: JhDriverHomeActivityBak) : () -> RestApi.Result {

    override operator fun invoke(): RestApi.Result {
        return bak.restApi.getCityList("origin")
    }
}
