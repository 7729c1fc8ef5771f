/*
 * Shows each DiscountInfo's name in a TextView and keeps one checked position, -1 meaning none.
 * Tapping a row sets that position and refreshes the list, so the row checked before loses its
 * highlight.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.data.DiscountInfo;

import java.util.ArrayList;
import java.util.List;

/** A single-choice list of named rows; the checked row is highlighted. */
public class SelectTruckListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<DiscountInfo> items = new ArrayList<>();
    private int mCheckedPosition = -1;
    private int showType;

    public SelectTruckListViewAdapter(Context context) {
        this.context = context;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Adding and clearAll don't refresh the list; the change shows at the next
     * notifyDataSetChanged, such as the one setmCheckedPosition makes.
     */
    public void add(DiscountInfo item) {
        items.add(item);
    }

    public void clearAll() {
        items.clear();
    }

    public int getCheckedPosition() {
        return mCheckedPosition;
    }

    /**
     * Any value is accepted; one matching no row, such as -1, leaves every row unhighlighted.
     */
    public void setmCheckedPosition(int position) {
        mCheckedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DiscountInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView, and text, colour and listener are
        // all set again, so nothing of its last row remains.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 24, 32, 24);
        view.setText(items.get(position).name);
        view.setBackgroundColor(position == mCheckedPosition ? Color.parseColor("#D6ECFF") : Color.WHITE);
        view.setOnClickListener(v -> setmCheckedPosition(position));
        return view;
    }
}
