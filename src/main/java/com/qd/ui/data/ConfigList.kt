package com.qd.ui.data

import com.qd.api.json.CityDataJson

/** Lists loaded once and shared by the screens. */
object ConfigList {
    @JvmField
    val proListData = ArrayList<CityDataJson>()
}
