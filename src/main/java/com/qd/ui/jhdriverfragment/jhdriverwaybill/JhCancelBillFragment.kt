package com.qd.ui.jhdriverfragment.jhdriverwaybill

import com.qd.ui.base.PlainFragment

/** The 已取消 waybills. */
class JhCancelBillFragment : PlainFragment("已取消")
{
    fun updateListView() {
    }
}
