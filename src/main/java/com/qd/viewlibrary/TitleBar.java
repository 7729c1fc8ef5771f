/*
 * Lays out the back, title and apply labels in a row, the title taking the remaining width. Each
 * tap goes to the registered listeners in the order they were added and stops at the first that
 * returns true. The labels' texts and the apply label's visibility can be changed afterwards.
 */
package com.qd.viewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar: a back button, the title and an apply button, each reported to the listeners.
 */
public class TitleBar extends LinearLayout {

    public interface OnEventListener {
        boolean onApply(View v, Event evt);

        boolean onCancel(View v, Event evt);

        boolean onTitleClick(View v, Event evt);
    }

    public static class Event {
        public final TitleBar source;

        Event(TitleBar source) {
            this.source = source;
        }
    }

    /**
     * Listeners are not de-duplicated; one added twice is called twice per tap unless it returns
     * true the first time.
     */
    private final List<OnEventListener> listeners = new ArrayList<>();
    private final TextView cancel;
    private final TextView title;
    private final TextView apply;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#46ABFF"));
        cancel = label(context, "返回");
        title = label(context, "");
        title.setGravity(Gravity.CENTER);
        apply = label(context, "确定");
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(apply, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(v -> {
            // The loop runs over a copy, so a listener may add or clear listeners during its
            // callback without breaking the iteration; such changes take effect from the next tap.
            for (OnEventListener l : new ArrayList<>(listeners)) {
                // Each listener gets a fresh Event naming this bar.
                if (l.onCancel(v, new Event(this))) break;
            }
        });
        apply.setOnClickListener(v -> {
            for (OnEventListener l : new ArrayList<>(listeners)) {
                if (l.onApply(v, new Event(this))) break;
            }
        });
        title.setOnClickListener(v -> {
            for (OnEventListener l : new ArrayList<>(listeners)) {
                if (l.onTitleClick(v, new Event(this))) break;
            }
        });
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(17);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    public void addEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public void clearEventListener() {
        listeners.clear();
    }

    public void setTitleName(String name) {
        title.setText(name);
    }

    /** Labels the back button as the previous step. */
    public void showLastStep() {
        // Only the text changes; a tap still reports onCancel.
        cancel.setText("上一步");
    }

    public void setHideApply() {
        // INVISIBLE keeps the label's width, so the title keeps its place in the row.
        apply.setVisibility(View.INVISIBLE);
    }
}
