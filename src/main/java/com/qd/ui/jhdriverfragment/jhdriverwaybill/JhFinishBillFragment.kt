package com.qd.ui.jhdriverfragment.jhdriverwaybill

import com.qd.ui.base.PlainFragment

/** The 已完成 waybills. */
class JhFinishBillFragment : PlainFragment("已完成")
{
    fun updateListView() {
    }
}
