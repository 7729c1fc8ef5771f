// Stand-in for XFrame's XToast (XFrame is not served): a real Toast on the application context.
package com.youth.xframe.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class XToast {
    @SuppressLint("PrivateApi")
    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every type shares one plain short toast here, whereas XFrame's XToast gives each type its
     * own styling.
     */
    private static void show(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
    }

    public static void warningLong(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_LONG).show();
    }

    public static void info(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void warning(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    public static void normal(String message) {
        show(message);
    }
}
