/*
 * Shows the driver's waybills of one listType in a plain ListView. onCreateView creates the
 * adapter and starts the first load. updateListView asks the server for the list and replaces the
 * adapter's rows with the answer. Subclasses pass the listType and share the adapter with their
 * own listeners.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSONArray
import com.qd.data.DriverWaybillItem
import com.qd.ui.base.BaseFragment
import com.qd.viewlibrary.DriverWaybillListViewAdapter
import com.youth.xframe.widget.XToast

/**
 * A list of the driver's waybills in one state, loaded from the server when shown and on
 * updateListView().
 */
open class WaybillListFragment(private val listType: String) : BaseFragment() {
    /**
     * Assigned in onCreateView; calling updateListView before that throws.
     */
    lateinit var listViewAdapter1: DriverWaybillListViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listViewAdapter1 = DriverWaybillListViewAdapter(inflater.context)
        val list = ListView(inflater.context)
        list.adapter = listViewAdapter1
        // Loads every time the view is created, including after the view is recreated.
        updateListView()
        return list
    }

    fun updateListView() {
        val map = mapOf("listType" to listType, "userID" to restApi.userIdInJhServer)
        async {
            val result = await { restApi.call("getDriverWaybills", map) }
            // A failure or non-array data keeps the previous rows. A "logout" message is silent,
            // and any other failure shows a toast.
            if (result.code == 1 && result.data is JSONArray) {
                listViewAdapter1.setList((result.data as JSONArray).toJavaList(DriverWaybillItem::class.java))
            } else if (result.message != "logout") {
                XToast.warning(if (result.message.isNullOrEmpty()) "获取运单出错" else result.message)
            }
        }
    }
}
