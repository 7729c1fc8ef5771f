// Stand-in for XUI (not served): the app's own theme is already set by its manifest.
package com.xuexiang.xui;

import android.app.Activity;

public class XUI {
    public static void initTheme(Activity activity) {
    }
}
