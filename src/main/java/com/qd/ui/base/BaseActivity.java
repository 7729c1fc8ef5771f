package com.qd.ui.base;

import android.widget.Toast;

/**
 * Base screen for pages with a title bar: BaseFragmentActivity's restApi, title bar, loading dialog,
 * locale and keyboard handling, and the failure message that these pages show.
 */
public class BaseActivity extends BaseFragmentActivity {

    /** Tells the user that a call failed. */
    public void handlerFailure(String message) {
        hideLoadingView();
        toastMsg(message == null || message.isEmpty() ? "请求失败" : message);
    }

    public void toastMsg(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
