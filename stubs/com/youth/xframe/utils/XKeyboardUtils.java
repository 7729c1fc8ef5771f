// Stand-in for XFrame's XKeyboardUtils (XFrame is not served): hides the soft keyboard.
package com.youth.xframe.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class XKeyboardUtils {
    private static void hide(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(Activity activity) {
        hide(activity, activity.getCurrentFocus());
    }

    public static void closeKeyboard(Dialog dialog) {
        hide(dialog.getContext(), dialog.getCurrentFocus());
    }

    /** Hides the keyboard when a touch falls outside the focused text field. */
    public static void handleAutoCloseKeyboard(boolean enable, View focus, MotionEvent event, Object owner) {
        if (!enable || !(focus instanceof EditText)) {
            return;
        }
        int[] location = new int[2];
        focus.getLocationInWindow(location);
        boolean inside = event.getX() > location[0] && event.getX() < location[0] + focus.getWidth()
                && event.getY() > location[1] && event.getY() < location[1] + focus.getHeight();
        if (!inside) {
            hide(focus.getContext(), focus);
        }
    }
}
