package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** The 待执行 waybills. */
class JhDriverToPerformFragment : WaybillListFragment("toPerform")
