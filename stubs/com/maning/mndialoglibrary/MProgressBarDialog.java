// Stand-in for MNDialog's progress dialog (not served): a dialog with a horizontal progress bar
// and a message, coloured as its builder says.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MProgressBarDialog {
    private final Dialog dialog;
    private final ProgressBar bar;
    private final TextView message;

    public MProgressBarDialog(Context context) {
        this(new Builder(context));
    }

    private MProgressBarDialog(Builder builder) {
        dialog = new Dialog(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.setBackgroundColor(builder.viewColor);
        bar = new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        message = new TextView(builder.context);
        message.setTextColor(builder.textColor);
        layout.addView(bar);
        layout.addView(message);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.windowColor));
        }
    }

    public static class Builder {
        private final Context context;
        private int windowColor = 0x00000000;
        private int viewColor = 0xFFFFFFFF;
        private int textColor = 0xFF575757;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            return this;
        }

        public Builder setBackgroundWindowColor(int color) {
            windowColor = color;
            return this;
        }

        public Builder setBackgroundViewColor(int color) {
            viewColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setStrokeColor(int color) {
            return this;
        }

        public Builder setStrokeWidth(float width) {
            return this;
        }

        public Builder setCornerRadius(float radius) {
            return this;
        }

        public Builder setProgressbarBackgroundColor(int color) {
            return this;
        }

        public Builder setProgressColor(int color) {
            return this;
        }

        public Builder setProgressCornerRadius(int radius) {
            return this;
        }

        public Builder setHorizontalProgressBarHeight(int height) {
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(this);
        }
    }

    public void setCanceled(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void showProgress(int progress, String text) {
        showProgress(progress, text, false);
    }

    public void showProgress(int progress, String text, boolean animate) {
        bar.setProgress(progress);
        message.setText(text);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
