/*
 * Each edit of the order number starts a search on the fragment's async scope. When the answer
 * arrives, the list adapter is refilled with the matches and the state layout switches between
 * content and empty.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSONArray
import com.qd.data.DiscountInfo
import com.qd.jhtmsdriver.R
import com.qd.viewlibrary.SelectTruckListViewAdapter
import com.xuexiang.xui.widget.statelayout.StatefulLayout

/** Lists the driver's orders whose number holds the typed text; none shows the empty state. */
class OrderNoTextWatcher(private val fragment: JhBigGodsFragment, private val stateLayout: StatefulLayout?) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        val shipmentNo = s.toString()
        // Each change starts its own request, and none is cancelled, so the list shows whichever
        // answer arrives last.
        fragment.async {
            val result = await { fragment.restApi.searchShipment(fragment.getShipmentMap(shipmentNo)) }
            // Without a state layout, list or matching adapter, the answer is dropped and nothing
            // changes.
            val adapter = stateLayout?.findViewById<ListView>(R.id.order_lv)?.adapter as SelectTruckListViewAdapter? ?: return@async
            adapter.clearAll()
            (result.data as? JSONArray)?.forEach { adapter.add(DiscountInfo().apply { name = it.toString() }) }
            // Clears the selection, since old positions no longer refer to the same rows.
            adapter.setmCheckedPosition(-1)
            if (adapter.count == 0) stateLayout?.showEmpty() else stateLayout?.showContent()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
