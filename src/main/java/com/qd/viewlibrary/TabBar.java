package com.qd.viewlibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab bar of BaseFragmentActivity screens; it shares its tabs, events and listeners with
 * DriverTabBar.
 */
public class TabBar extends DriverTabBar {
    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
