package com.qd.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field that shows a drawable at its right end. */
public class RightDrawEditText extends EditText {
    public RightDrawEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
