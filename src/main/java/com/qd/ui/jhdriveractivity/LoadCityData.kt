/*
 * Awaits the city list and refills the shared ConfigList province list from its JSON array,
 * dropping one province by name.
 */
package com.qd.ui.jhdriveractivity

import android.util.Log
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.CityDataJson
import com.qd.ui.data.ConfigList

/**
 * 加载省份、市区列表
 */
suspend fun AsyncController.loadCityData(bak: JhDriverHomeActivityBak) {
    val result = await(CityListRequest(bak))
    try {
        if(result.code == 1 && result.data != null) {
            // The list is cleared only on success, and a parse error part-way leaves the entries
            // added so far.
            ConfigList.proListData.clear()
            (result.data as JSONArray).map {
                val data = (it as JSONObject).toJavaObject(CityDataJson::class.java)
                if(!data.province.equals("台湾省")) ConfigList.proListData.add(data)
            }
        }
    } catch (e : Exception) {
        Log.e("解析地址", e.localizedMessage)
    }
}
