package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.metalab.asyncawait.async
import com.qd.api.RestApi
import com.qd.data.DriverWaybillItem
import com.qd.ui.event.PlatformAddOrDeleteEvent
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import android.widget.TextView
import com.youth.xframe.widget.XToast
import org.greenrobot.eventbus.EventBus

/**
 * The waybills in transport, with their row operations; accepting an order uploads the current
 * position and starts national platform reporting for the waybill.
 */
class JhInTransportFragment : WaybillListFragment("inTransport") {
    var driverWaybillItem: DriverWaybillItem? = null
    var shipmentID: Int = 0
    var address: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        listViewAdapter1.setOnItemOperateClickListener(InTransportOperateListener(this))
        return view
    }

    fun getRestApi(): RestApi = restApi

    /** Shows an address of the waybill. */
    fun showPop(address: String) {
        val sheet = BottomSheet(requireContext())
        sheet.setContentView(TextView(requireContext()).apply {
            text = address
            setPadding(48, 48, 48, 48)
        })
        sheet.show()
    }

    /** Asks the server for the address of the current position, then accepts the order. */
    fun getCurrentLocationJiedan() {
        showMessage("获取当前位置")
        val map = mapOf("latitude" to restApi.latitude, "longitude" to restApi.longitude, "token" to restApi.token)
        async { loadCurrentLocation(this@JhInTransportFragment, map) }
    }

    /** Accepts the order at the current position. */
    fun uploadDataJiedan() {
        val item = driverWaybillItem
        val map = mapOf("shipmentID" to shipmentID, "address" to address, "lat" to lat, "lng" to lng)
        async {
            val result = await { restApi.call("acceptOrder", map) }
            hideLoadingView()
            if (result.code == 1) {
                XToast.success("接单成功")
                updateListView()
                if (item != null) {
                    EventBus.getDefault().post(PlatformAddOrDeleteEvent(2, item))
                }
            } else {
                XToast.warning(if (result.message.isNullOrEmpty()) "接单失败" else result.message)
            }
        }
    }
}
