/*
 * Builds a row of five equal-width text tabs and keeps the chosen one's index. A tap goes through
 * setIndex, which recolours the tabs with setPos and then reports an Event, first to the event
 * listener and then to the tab listener; setPos alone recolours without reporting. Setting a
 * non-null tab listener reports the current tab at once, so the caller learns which tab is showing
 * without waiting for a tap.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The driver home's bottom bar with five tabs. Choosing a tab reports its index to the tab
 * listener; the current tab is reported when the listener is set.
 */
public class DriverTabBar extends LinearLayout {
    /**
     * One tab per title, in this order; a title's position here is the index that tapping its tab
     * reports.
     */
    private static final String[] TITLES = {"首页", "货源", "运单", "账户", "我的"};

    public interface TabListener {
        boolean onChanger(View v, Event evt);
    }

    public interface OnEventListener {
        boolean onEvent(View v, Event evt);
    }

    public static class Event {
        private final int index;

        public Event(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private TabListener tabListener;
    private OnEventListener eventListener;
    private int index;

    public DriverTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            // Each tab's click captures its own position, so tapping the fourth tab calls
            // setIndex(3).
            tab.setOnClickListener(v -> setIndex(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first tab starts chosen without any report, since no listener can be set yet.
        setPos(0);
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
        if (listener != null) {
            setIndex(index);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    /** Shows the tab as chosen and reports it. */
    public void setIndex(int index) {
        setPos(index);
        Event event = new Event(index);
        if (eventListener != null) {
            eventListener.onEvent(getChildAt(index), event);
        }
        // Both listeners get the same Event, and the value each returns is not used.
        if (tabListener != null) {
            tabListener.onChanger(getChildAt(index), event);
        }
    }

    /** Shows the tab as chosen without reporting it. */
    public void setPos(int pos) {
        index = pos;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? Color.parseColor("#46ABFF") : Color.DKGRAY);
        }
    }

    public int getIndex() {
        return index;
    }

    public void clearEventListener() {
        tabListener = null;
        eventListener = null;
    }
}
