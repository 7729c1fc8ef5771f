package com.qd.ui.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A drop-down choice field: it can't be typed in, a tap shows every choice, and the chosen text
 * stands in the field.
 */
public class QdBetterSpinner extends AutoCompleteTextView {
    public QdBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_NULL);
        setFocusable(false);
        setOnClickListener(v -> showDropDown());
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }
}
