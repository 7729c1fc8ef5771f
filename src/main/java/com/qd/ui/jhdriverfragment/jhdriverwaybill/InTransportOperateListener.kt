/*
 * Routes taps on a waybill row's operation buttons, identified by an integer type code and the row
 * position, to screens, dialogs or an address popup. Every tap first passes a gate on
 * fragment.restApi.appStatus. After that, most branches read the row from
 * fragment.listViewAdapter1 by position and copy its fields into Intent extras for one of four
 * activities. Other branches hand the fragment and position to dialog click listeners, or build an
 * address string for fragment.showPop. Types 8, 16 and 0 also store the selected row in
 * fragment.driverWaybillItem for later use.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.Intent
import android.app.AlertDialog
import android.view.Window
import android.view.WindowManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.qd.jhtmsdriver.SpUtil
import com.qd.ui.biz.Utils
import com.qd.ui.jhactivity.JhAgentWebActivity
import com.qd.ui.jhactivity.JhReportAbnormalActivity
import com.qd.ui.jhactivity.JhWaybillDetailActivity
import com.qd.ui.jhdriveractivity.JhLoadDetailActivity
import com.qd.viewlibrary.DriverWaybillListViewAdapter
import com.youth.xframe.widget.XToast

/**
 * Handles the operation buttons of the in-transit waybill list items.
 */
internal class InTransportOperateListener(private val fragment: JhInTransportFragment) : DriverWaybillListViewAdapter.OnItemOperateClickListener {

	/**
	 * A type code not matched by any branch does nothing once the status gate has passed.
	 */
	override fun onOperateClick(type: Int, position: Int) {
		// Only two exact status strings pass the gate. A null or any other value blocks every type
		// code, including the view-only ones such as 1, 2 and 3.
		val authorized = fragment.restApi.appStatus == "认证通过" || fragment.restApi.appStatus == "认证中"
		if (!authorized) {
			// A null or empty status shows a fixed warning. Otherwise the status text itself is
			// put in front of the warning suffix.
			if (fragment.restApi.appStatus.isNullOrEmpty()) {
				XToast.warning("未认证，无法操作")
			} else {
				XToast.warning(fragment.restApi.appStatus + "，无法操作")
			}
			return
		}
		// Type 4 opens the web activity with reSign true. Type 0 opens the same activity with
		// reSign false, after stricter checks.
		if (type == 4) {
			val driverWaybillItem = fragment.listViewAdapter1.getItem(position)
			val shipId: Int = driverWaybillItem.shipmentID
			val intent = Intent(fragment.activity, JhAgentWebActivity::class.java)
			intent.putExtra("reSign", true)
			intent.putExtra("id", shipId)
			fragment.startActivity(intent)
		} else if (type == 1) {
			val driverWaybillItem = fragment.listViewAdapter1.getItem(position)
			val shipId: Int = driverWaybillItem.shipmentID
			val intent = Intent(fragment.activity, JhWaybillDetailActivity::class.java)
			intent.putExtra("shipmentID", shipId)
			fragment.startActivity(intent)
		} else if (type == 5 || type == 15) {
			val intent = Intent(fragment.activity, JhLoadDetailActivity::class.java)
			val driverWaybillItem = fragment.listViewAdapter1.getItem(position)
			val item = fragment.listViewAdapter1.getItem(position)
			val shipId: Int = item.shipmentID
			intent.putExtra("load", true)
			intent.putExtra(
				"buyPriceMethod",
				if (driverWaybillItem.buyPriceMethod.isNullOrEmpty()) "" else driverWaybillItem.buyPriceMethod
			)
			intent.putExtra(
				"buySettleMethod",
				if (driverWaybillItem.buySettleMethod.isNullOrEmpty()) "" else driverWaybillItem.buySettleMethod
			)
			// Each quantity, weight and volume extra falls back to the string "0.0" when null or
			// empty, so the receiver always finds a string under every one of these keys.
			if (!driverWaybillItem.shipVolume.isNullOrEmpty()) {
				intent.putExtra("shipVolume", driverWaybillItem.shipVolume)
			} else {
				intent.putExtra("shipVolume", "0.0")
			}
			if (!driverWaybillItem.shipQty.isNullOrEmpty()) {
				intent.putExtra("shipQty", driverWaybillItem.shipQty)
			} else {
				intent.putExtra("shipQty", "0.0")
			}
			if (!driverWaybillItem.shipWeight.isNullOrEmpty()) {
				intent.putExtra("shipWeight", driverWaybillItem.shipWeight)
			} else {
				intent.putExtra("shipWeight", "0.0")
			}
			intent.putExtra("reHandle", type == 15)
			intent.putExtra("shipmentID", shipId)
			// A null isCanAutoInput is sent as 1.
			val isAutoInput: Int? = driverWaybillItem.isCanAutoInput
			if (isAutoInput != null) {
				intent.putExtra("isCanAutoInput", isAutoInput)
			} else {
				intent.putExtra("isCanAutoInput", 1)
			}
			if (driverWaybillItem.loadQty.isNullOrEmpty()) {
				intent.putExtra("loadQty", "0.0")
			} else {
				intent.putExtra("loadQty", driverWaybillItem.loadQty)
			}
			if (driverWaybillItem.loadWeight.isNullOrEmpty()) {
				intent.putExtra("loadWeight", "0.0")
			} else {
				intent.putExtra("loadWeight", driverWaybillItem.loadWeight)
			}
			if (driverWaybillItem.loadVolume.isNullOrEmpty()) {
				intent.putExtra("loadVolume", "0.0")
			} else {
				intent.putExtra("loadVolume", driverWaybillItem.loadVolume)
			}
			if (driverWaybillItem.unloadQty.isNullOrEmpty()) {
				intent.putExtra("unloadQty", "0.0")
			} else {
				intent.putExtra("unloadQty", driverWaybillItem.unloadQty)
			}
			if (driverWaybillItem.unloadWeight.isNullOrEmpty()) {
				intent.putExtra("unloadWeight", "0.0")
			} else {
				intent.putExtra("unloadWeight", driverWaybillItem.unloadWeight)
			}
			if (driverWaybillItem.unloadVolume.isNullOrEmpty()) {
				intent.putExtra("unloadVolume", "0.0")
			} else {
				intent.putExtra("unloadVolume", driverWaybillItem.unloadVolume)
			}
			fragment.startActivity(intent)
		} else if (type == 8 || type == 16) {
			val intent = Intent(fragment.activity, JhLoadDetailActivity::class.java)
			val driverWaybillItem = fragment.listViewAdapter1.getItem(position)
			val item = fragment.listViewAdapter1.getItem(position)
			val shipId: Int = item.shipmentID
			// The row must be stored on the fragment before the block below runs, because that
			// block reads fragment.driverWaybillItem with a non-null assertion.
			fragment.driverWaybillItem = driverWaybillItem
			fragment.driverWaybillItem.let { driverWaybillItem ->
				if (!driverWaybillItem?.bsCustomer.isNullOrEmpty()) {
					// isUpdate is added only when bsCustomer equals one of two fixed names. For
					// any other customer the key is absent from the intent.
					if (fragment.driverWaybillItem!!.bsCustomer == "示例客户甲" || fragment.driverWaybillItem!!.bsCustomer == "示例客户乙") {
						intent.putExtra("isUpdate", true)
					}
				}
			}
			intent.putExtra(
				"buyPriceMethod",
				if (driverWaybillItem.buyPriceMethod.isNullOrEmpty()) "" else driverWaybillItem.buyPriceMethod
			)
			intent.putExtra(
				"buySettleMethod",
				if (driverWaybillItem.buySettleMethod.isNullOrEmpty()) "" else driverWaybillItem.buySettleMethod
			)
			if (!driverWaybillItem.shipVolume.isNullOrEmpty()) {
				intent.putExtra("shipVolume", driverWaybillItem.shipVolume)
			} else {
				intent.putExtra("shipVolume", "0.0")
			}
			if (!driverWaybillItem.shipQty.isNullOrEmpty()) {
				intent.putExtra("shipQty", driverWaybillItem.shipQty)
			} else {
				intent.putExtra("shipQty", "0.0")
			}
			intent.putExtra("reHandle", type == 16)
			if (!driverWaybillItem.shipWeight.isNullOrEmpty()) {
				intent.putExtra("shipWeight", driverWaybillItem.shipWeight)
			} else {
				intent.putExtra("shipWeight", "0.0")
			}
			intent.putExtra("shipmentID", shipId)
			intent.putExtra("load", false)
			if (driverWaybillItem.loadQty.isNullOrEmpty()) {
				intent.putExtra("loadQty", "0.0")
			} else {
				intent.putExtra("loadQty", driverWaybillItem.loadQty)
			}
			if (driverWaybillItem.loadWeight.isNullOrEmpty()) {
				intent.putExtra("loadWeight", "0.0")
			} else {
				intent.putExtra("loadWeight", driverWaybillItem.loadWeight)
			}
			if (driverWaybillItem.loadVolume.isNullOrEmpty()) {
				intent.putExtra("loadVolume", "0.0")
			} else {
				intent.putExtra("loadVolume", driverWaybillItem.loadVolume)
			}
			if (driverWaybillItem.unloadQty.isNullOrEmpty()) {
				intent.putExtra("unloadQty", "0.0")
			} else {
				intent.putExtra("unloadQty", driverWaybillItem.unloadQty)
			}
			if (driverWaybillItem.unloadWeight.isNullOrEmpty()) {
				intent.putExtra("unloadWeight", "0.0")
			} else {
				intent.putExtra("unloadWeight", driverWaybillItem.unloadWeight)
			}
			if (driverWaybillItem.unloadVolume.isNullOrEmpty()) {
				intent.putExtra("unloadVolume", "0.0")
			} else {
				intent.putExtra("unloadVolume", driverWaybillItem.unloadVolume)
			}
			fragment.startActivity(intent)
		} else if (type == 9) {
			// Types 9 and 0 both require SpUtil.getFddStatus() to be true. Otherwise a reminder
			// dialog offers StartAuthActivityClickListener or DismissDialogClickListener.
			if (!SpUtil.getFddStatus()) {
				val dialog = AlertDialog.Builder(fragment.context)
					.setTitle("实名认证提醒")
					.setMessage("您还未实名认证，实名认证后接单!")
					.setCancelable(true)
					.setPositiveButton("去认证", StartAuthActivityClickListener(fragment))
					.setNegativeButton("取消", DismissDialogClickListener)
					.create()
				dialog.setCanceledOnTouchOutside(false)
				// This overrides the builder's setCancelable(true), so the back key and outside
				// taps do not close the dialog and only its two buttons do.
				dialog.setCancelable(false)
				dialog.show()
			} else {

				val driverWaybillItem = fragment.listViewAdapter1.getItem(position)
				val shipNo = driverWaybillItem.shipmentNo
				val sweetAlertDialog = SweetAlertDialog(fragment.activity, SweetAlertDialog.NORMAL_TYPE)
				sweetAlertDialog.setTitleText("确认接单")
					.setContentText("单号:" + shipNo + "？")
					.setConfirmText("确认")
					.setCancelText("取消")
					.setConfirmClickListener(JhInTransportFragmentSweetClickListener(fragment, position)).show()
				// The dialog is stretched after show() to the full screen width with a transparent
				// background. If the window is null, no change is made.
				var layoutParams: WindowManager.LayoutParams? = null
				val window: Window? = sweetAlertDialog.window
				if (window != null) {
					layoutParams = window.attributes
				}
				if (layoutParams != null) {
					layoutParams.width = Utils.getScreen(fragment.activity).width()
				}
				window?.attributes = layoutParams
				window?.setBackgroundDrawableResource(android.R.color.transparent)
			}
		} else if (type == 0) {
			if (!SpUtil.getFddStatus()) {
				val dialog = AlertDialog.Builder(fragment.context)
					.setTitle("实名认证提醒")
					.setMessage("您还未实名认证，实名认证后接单!")
					.setCancelable(true)
					.setPositiveButton("去认证", StartAuthActivityClickListener(fragment))
					.setNegativeButton("取消", DismissDialogClickListener)
					.create()
				dialog.setCanceledOnTouchOutside(false)
				dialog.setCancelable(false)
				dialog.show()
			} else {
				// Type 0 additionally requires GPS to be enabled. If it is not, only a toast is
				// shown and the row is not stored.
				if (Utils.isGpsEnabled(fragment.activity)) {
					// The selected row is kept on the fragment before the web activity starts.
					fragment.driverWaybillItem = fragment.listViewAdapter1.getItem(position)
					val item = fragment.listViewAdapter1.getItem(position)
					val shipId: Int = item.shipmentID
					val intent = Intent(fragment.activity, JhAgentWebActivity::class.java)
					intent.putExtra("reSign", false)
					intent.putExtra("id", shipId)
					fragment.startActivity(intent)
				} else {
					XToast.warning("GPS不可用,请检查GPS是否打开")
				}
			}
		} else if (type == 6) {
			// Type 6 asks for an arrival confirmation. ArrivalConfirmClickListener receives the
			// fragment and position and does the follow-up work.
			val sweetAlertDialog = SweetAlertDialog(fragment.activity, SweetAlertDialog.NORMAL_TYPE)
			sweetAlertDialog.setTitleText("到达")
				.setContentText("确认车辆已到达？")
				.setConfirmText("确认")
				.setCancelText("取消")
				.setConfirmClickListener(ArrivalConfirmClickListener(fragment, position)).show()
			var layoutParams: WindowManager.LayoutParams? = null
			val window: Window? = sweetAlertDialog.window
			if (window != null) {
				layoutParams = window.attributes
			}
			if (layoutParams != null) {
				layoutParams.width = Utils.getScreen(fragment.activity).width()
			}
			window?.attributes = layoutParams
			window?.setBackgroundDrawableResource(android.R.color.transparent)
		} else if (type == 7) {
			// Type 7 opens the abnormal report screen. A null or empty shipment number or vehicle
			// number is sent as an empty string.
			val intent = Intent(fragment.activity, JhReportAbnormalActivity::class.java)
			val item = fragment.listViewAdapter1.getItem(position)
			val shipId: Int = item.shipmentID
			val shipNo: String = if (item.shipmentNo.isNullOrEmpty()) "" else item.shipmentNo!!
			val vehicleNo: String = if (item.vehicleNo.isNullOrEmpty()) "" else item.vehicleNo!!
			intent.putExtra("shipmentID", shipId)
			intent.putExtra("shipmentNo", shipNo)
			intent.putExtra("vehicleNo", vehicleNo)
			fragment.startActivity(intent)

		} else if (type == 2) {
			val item = fragment.listViewAdapter1.getItem(position)
			// Type 2 joins the non-empty origin parts with no separator. For example, province
			// "A", a null city, district "C" and name "D" give "ACD". If every part is empty, an
			// empty string is still passed to showPop.
			val address = StringBuilder(if (item.originProvince.isNullOrEmpty()) "" else item.originProvince!!)
			if (!item.originCity.isNullOrEmpty()) {
				address.append(item.originCity)
			}
			if (!item.originDistrict.isNullOrEmpty()) {
				address.append(item.originDistrict)
			}
			if (!item.originName.isNullOrEmpty()) {
				address.append(item.originName)
			}
			fragment.showPop(address.toString())
		} else if (type == 3) {
			val item = fragment.listViewAdapter1.getItem(position)
			// Type 3 builds the destination address from the dest fields in the same way as the
			// origin address.
			val address = StringBuilder(if (item.destProvince.isNullOrEmpty()) "" else item.destProvince!!)
			if (!item.destCity.isNullOrEmpty()) {
				address.append(item.destCity)
			}
			if (!item.destDistrict.isNullOrEmpty()) {
				address.append(item.destDistrict)
			}
			if (!item.destName.isNullOrEmpty()) {
				address.append(item.destName)
			}
			fragment.showPop(address.toString())
		}
	}
}
