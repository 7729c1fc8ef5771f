/*
 * Handles the confirm button of the arrival dialog for one row of the in-transport list. The
 * shipment, the session ids and the current position are read at tap time. The server is then
 * asked to update the shipment, and on success the list reloads.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import cn.pedant.SweetAlert.SweetAlertDialog
import co.metalab.asyncawait.async
import com.youth.xframe.widget.XToast

/**
 * Confirms that the truck arrived: the server marks the row's waybill arrived and the list
 * reloads.
 */
class ArrivalConfirmClickListener(private val fragment: JhInTransportFragment, private val position: Int) :
        SweetAlertDialog.OnSweetClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        // The dialog closes before the request, so a failure is reported only by a toast.
        sweetAlertDialog.dismissWithAnimation()
        // The row is looked up by the stored position when the button is tapped, so it is whatever
        // the adapter holds there at that moment.
        val item = fragment.listViewAdapter1.getItem(position)
        val restApi = fragment.restApi
        // The longitude, latitude and address are restApi's values at tap time.
        val map = mutableMapOf<String, Any?>("shipmentID" to item.shipmentID, "shipmentStatus" to "60",
                "token" to restApi.token, "userID" to restApi.userIdInJhServer,
                "longitude" to restApi.longitude, "latitude" to restApi.latitude, "address" to restApi.address)
        fragment.async {
            val result = await { restApi.updateShipment(map) }
            if (result.code == 1) {
                XToast.success("已到达")
                // The list reloads only on success; a failure keeps the rows as shown.
                fragment.updateListView()
            } else {
                XToast.warning(if (result.message.isNullOrEmpty()) "操作失败" else result.message)
            }
        }
    }
}
