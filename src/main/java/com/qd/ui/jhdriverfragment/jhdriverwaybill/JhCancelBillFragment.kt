package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** The 已取消 waybills. */
class JhCancelBillFragment : WaybillListFragment("cancel")
