package com.qd.ui.jhdriverfragment.jhdriverwaybill

import cn.pedant.SweetAlert.SweetAlertDialog

/**
 * 点击对话框确定后的事件
 */
class JhInTransportFragmentSweetClickListener(private val fragment: JhInTransportFragment,
    /**
     * 被点击item的位置
     */
    private val position: Int
) : SweetAlertDialog.OnSweetClickListener {
    /**
     * position indexes listViewAdapter1. The item and its shipmentID are set on the fragment
     * before the location lookup starts. !! throws if the item is null.
     */
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation()
        fragment.driverWaybillItem = fragment.listViewAdapter1.getItem(position)
        fragment.shipmentID = fragment.driverWaybillItem!!.shipmentID
        // 获取当前位置
        fragment.getCurrentLocationJiedan()
    }
}
