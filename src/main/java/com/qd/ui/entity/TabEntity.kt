/*
 * Immutable tab description that the tab layout reads back through the CustomTabEntity getters: a
 * title plus selected and unselected icon resource ids.
 */
package com.qd.ui.entity

import com.flyco.tablayout.listener.CustomTabEntity

/** A tab with its title and icons. */
class TabEntity(private val title: String, private val selectedIcon: Int, private val unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = selectedIcon
    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
