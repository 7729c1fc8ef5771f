// Stand-in for XFrame's XLoadingDialog (XFrame is not served): a real dialog with a spinner and a message.
package com.youth.xframe.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XLoadingDialog extends Dialog {
    private final TextView message;

    public XLoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setPadding(32, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public XLoadingDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public String getMessage() {
        return message.getText().toString();
    }

    public XLoadingDialog setCanceled(boolean cancel) {
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
        return this;
    }
}
