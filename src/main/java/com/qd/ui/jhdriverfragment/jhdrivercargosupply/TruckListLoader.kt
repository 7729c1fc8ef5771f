/*
 * Fetches the driver's trucks and fills the vehicle spinner with their names. It keeps only
 * entries that have a non-empty name and status "30", and stores them in fragment.mapConfig keyed
 * by name; TmsRespondConsumer later looks up the truck id there. On failure it either opens an
 * empty dropdown with a toast or switches frame_root to its error state.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.widget.ArrayAdapter
import co.metalab.asyncawait.AsyncController
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.TruckListItem
import com.qd.jhtmsdriver.R
import com.qd.ui.views.QdBetterSpinner
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

/**
 * showItem opens the dropdown after a successful load and picks the failure behaviour below.
 */
suspend fun AsyncController.loadTruckList(fragment: JhBigGodsFragment, showItem: Boolean) {
    val result = await { fragment.fetchTruckList(fragment) }
    if (result.code == 1) {
        // Both collections are cleared before parsing, so after a parse error only the entries
        // added before it remain.
        fragment.configItemList.clear()
        fragment.mapConfig.clear()
        val truckList = ArrayList<String>()
        if (result.data != null) {
            try {
                // If data is not a JSONArray or an entry is not a JSONObject, a ClassCastException
                // is thrown and caught below.
                for (entry in result.data as JSONArray) {
                    val json = entry as JSONObject
                    val truckListItem = JSON.toJavaObject(json, TruckListItem::class.java)
                    // For example, an entry with status "20" is skipped. A repeated name
                    // overwrites its map entry but appears twice in the spinner.
                    if (truckListItem.name != null && truckListItem.name
                            .isNotEmpty() && truckListItem.status.equals("30")
                    ) {
                        fragment.mapConfig.put(truckListItem.name, truckListItem)
                        truckList.add(truckListItem.name)
                    }
                }
            } catch (e: Exception) {
                XToast.warning(e.localizedMessage)
            }

        }
        // A single blank entry keeps the adapter from being empty.
        if (truckList.isEmpty()) {
            truckList.add("")
        }
        // fragment.activity!! throws if the fragment is detached when the fetch returns.
        val adapter = ArrayAdapter<String>(fragment.activity!!,
            android.R.layout.simple_dropdown_item_1line, truckList)
        fragment.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        if (showItem) {
            fragment.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.showDropDown()
        }
        fragment.view?.findViewById<MultipleStatusView>(R.id.frame_root)?.showContent()
    } else {
        if (showItem) {
            // This list always starts empty, so the dropdown shows only the blank entry.
            val truckList = ArrayList<String>()
            if (truckList.isEmpty()) {
                truckList.add("")
            }
            val adapter = ArrayAdapter<String>(fragment.activity!!,
                android.R.layout.simple_dropdown_item_1line, truckList)
            fragment.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
            adapter.notifyDataSetChanged()
            fragment.view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.showDropDown()
            XToast.warning("获取车辆出错")
        } else {
            fragment.view?.findViewById<MultipleStatusView>(R.id.frame_root)?.showError()
        }
    }
}
