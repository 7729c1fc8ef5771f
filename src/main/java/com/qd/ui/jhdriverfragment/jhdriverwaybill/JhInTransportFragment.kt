package com.qd.ui.jhdriverfragment.jhdriverwaybill

import com.qd.ui.base.PlainFragment

/** The 执行中 waybills. */
class JhInTransportFragment : PlainFragment("执行中")
{
    fun updateListView() {
    }
}
