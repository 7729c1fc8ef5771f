/*
 * Holds its own copy of the waybills given to setList and builds each row's view anew: a title
 * line of number, origin and destination, and, only while an operate listener is set, a
 * sideways-scrolling row with one button per entry of OPERATIONS. A button's tap hands the
 * listener the operation's type code and the row's position, so the listener finds the waybill
 * with getItem.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.data.DriverWaybillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's waybill rows: number, route and status, and, where an operate listener is set, a
 * button for each operation, reported with its type code.
 */
public class DriverWaybillListViewAdapter extends BaseAdapter {
    public interface OnItemOperateClickListener {
        void onOperateClick(int type, int position);
    }

    /** The operations a row offers: type code and label. */
    private static final Object[][] OPERATIONS = {
            {1, "详情"}, {2, "起点"}, {3, "终点"}, {0, "签约"}, {4, "重签"}, {9, "接单"},
            {5, "装货"}, {15, "重新装货"}, {8, "卸货"}, {16, "重新卸货"}, {6, "到达"}, {7, "异常"}};

    private final Context context;
    private final List<DriverWaybillItem> items = new ArrayList<>();
    private OnItemOperateClickListener operateListener;

    public DriverWaybillListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list show
     * only after setList is called again.
     */
    public void setList(List<DriverWaybillItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemOperateClickListener(OnItemOperateClickListener listener) {
        operateListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DriverWaybillItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        DriverWaybillItem item = items.get(position);
        TextView title = new TextView(context);
        title.setText(item.getShipmentNo() + "  " + item.getOriginName() + " → " + item.getDestName());
        title.setTextColor(Color.BLACK);
        row.addView(title);
        // The listener is checked when a row is built, so setting or clearing it changes only rows
        // built afterwards.
        if (operateListener != null) {
            LinearLayout buttons = new LinearLayout(context);
            for (Object[] operation : OPERATIONS) {
                Button button = new Button(context);
                button.setText((String) operation[1]);
                int type = (Integer) operation[0];
                button.setOnClickListener(v -> operateListener.onOperateClick(type, position));
                buttons.addView(button);
            }
            // The row of operations scrolls sideways, so that each one can be reached.
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.addView(buttons);
            row.addView(scroll);
        }
        return row;
    }
}
