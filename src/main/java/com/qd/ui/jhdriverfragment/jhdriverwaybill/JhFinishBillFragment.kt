package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** The 已完成 waybills. */
class JhFinishBillFragment : WaybillListFragment("finish")
