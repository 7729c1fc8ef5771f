/*
 * Sets the status bar's colour, and switches its text and icons between light and dark by clearing
 * or setting the light-status-bar flag while keeping every other system UI flag as it was.
 */
package com.qd.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * Colours the status bar and its text.
 */
public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarTextColor(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Setting the flag gives dark text, for light bar colours.
     */
    public static void setStatusBarBalckTextColor(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
