package com.qd.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.qd.api.MyApi;
import com.qd.api.RestApi;
import com.qd.jhtmsdriver.R;
import com.qd.ui.util.LanguageUtil;
import com.qd.ui.util.StatusBarUtil;
import com.qd.viewlibrary.TitleBar;
import com.youth.xframe.utils.XKeyboardUtils;
import com.youth.xframe.widget.XLoadingDialog;

/**
 * Base screen for pages with a title bar: restApi, the title bar's events, one loading dialog, the
 * "zh" locale and hiding the keyboard on outside taps.
 */
public class BaseActivity extends FragmentActivity implements TitleBar.OnEventListener {

    public RestApi restApi;
    protected TitleBar mTitleBar;
    private XLoadingDialog xLoadingDialog;

    public BaseActivity() {
        this.restApi = (RestApi) MyApi.getInstance().getApi(RestApi.class.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26) {
            LanguageUtil.initAppLanguage(getApplicationContext(), "zh");
        }
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT < 26) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LanguageUtil.initAppLanguage(newBase, "zh"));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mTitleBar = findViewById(R.id.title_bar);
        if (null != mTitleBar) {
            mTitleBar.addEventListener(this);
        }
    }

    public XLoadingDialog getxLoadingDialog() {
        if (xLoadingDialog == null) {
            xLoadingDialog = new XLoadingDialog(this);
        }
        return xLoadingDialog;
    }

    public XLoadingDialog showMessage(String message) {
        XLoadingDialog dialog = getxLoadingDialog();
        dialog.setMessage(message);
        dialog.setCanceled(false);
        dialog.show();
        return dialog;
    }

    public void hideLoadingView() {
        if (xLoadingDialog != null) {
            xLoadingDialog.cancel();
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }
    }

    /** Tells the user that a call failed. */
    public void handlerFailure(String message) {
        hideLoadingView();
        toastMsg(message == null || message.isEmpty() ? "请求失败" : message);
    }

    public void toastMsg(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (null != mTitleBar) {
            mTitleBar.clearEventListener();
        }
        hideLoadingView();
        super.onDestroy();
    }

    @Override
    public boolean onApply(View v, TitleBar.Event evt) {
        finish();
        return true;
    }

    @Override
    public boolean onCancel(View v, TitleBar.Event evt) {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onTitleClick(View v, TitleBar.Event evt) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            XKeyboardUtils.handleAutoCloseKeyboard(true, getCurrentFocus(), event, this);
        }
        return super.dispatchTouchEvent(event);
    }
}
