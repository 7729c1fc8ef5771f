package com.qd.ui.jhdriverfragment.jhdriverwaybill

import com.qd.ui.base.PlainFragment

/** The 待执行 waybills. */
class JhDriverToPerformFragment : PlainFragment("待执行")
{
    fun updateListView() {
    }
}
