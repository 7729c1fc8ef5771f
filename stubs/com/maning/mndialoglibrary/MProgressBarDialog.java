// Stand-in for MNDialog's progress dialog (not served): a dialog with a progress bar.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class MProgressBarDialog {
    private final Dialog dialog;
    private final ProgressBar bar;

    public MProgressBarDialog(Context context) {
        dialog = new Dialog(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        dialog.setContentView(bar);
    }

    public void showProgress(int progress, String message) {
        bar.setProgress(progress);
        dialog.setTitle(message);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
