// Stand-in for XUI's StatefulLayout (XUI is not served): its content, or an empty or loading text.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;

public class StatefulLayout extends MultipleStatusView {
    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
