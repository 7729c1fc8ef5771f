package com.qd.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A grid that shows all its rows, for grids inside a scrolling page. */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
