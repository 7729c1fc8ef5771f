/*
 * Base activity that wires a title bar and a TabBar. The locale is forced to Chinese, through
 * attachBaseContext on Android O and later or through initLanguage in onCreate below O, and
 * onCreate also tints the status bar. onPostCreate finds the bars by id and makes this activity
 * their listener. One lazily created XLoadingDialog is shared by getxLoadingDialog, showMessage
 * and hideLoadingView and is disposed of in onDestroy before super. It matches
 * BaseDriverFragmentActivity except for the tab bar type and the absence of setTabPos and setPos.
 */
package com.qd.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.qd.api.MyApi;
import com.qd.api.RestApi;
import com.qd.jhtmsdriver.R;
import com.qd.ui.util.LanguageUtil;
import com.qd.ui.util.StatusBarUtil;
import com.qd.viewlibrary.TabBar;
import com.qd.viewlibrary.TitleBar;
import com.youth.xframe.utils.XKeyboardUtils;
import com.youth.xframe.widget.XLoadingDialog;

public class BaseFragmentActivity extends FragmentActivity implements TitleBar.OnEventListener, TabBar.TabListener, TabBar.OnEventListener {
    private final String TAG = "BaseFragmentActivity";
    /**
     * Looked up once per instance in the constructor from the MyApi registry by the RestApi class
     * name.
     */
    public RestApi restApi;
    protected TitleBar mTitleBar;
    private TabBar mTabBar;
    private XLoadingDialog xLoadingDialog;

    public BaseFragmentActivity() {
        this.restApi = (RestApi) MyApi.getInstance().getApi(RestApi.class.getName());
    }

    /**
     * Starts the app's own launcher intent in a new task, so a non-activity context works as the
     * caller.
     */
    public void restartApp(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.qd.jhtmsdriver");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanguage();
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From O on, the locale-wrapped context from LanguageUtil is attached here; below O the
        // plain context is attached and initLanguage applies the locale in onCreate instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            super.attachBaseContext(newBase);
        else {
            final String lang = "zh";
            super.attachBaseContext(LanguageUtil.initAppLanguage(newBase, lang));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Either bar may be absent from the layout; a null bar is skipped here and in onDestroy,
        // so the tab bar never gets listeners.
        mTitleBar = findViewById(R.id.title_bar);
        if (null != mTitleBar) {
            mTitleBar.addEventListener(this);
        }

        mTabBar = findViewById(R.id.tab_bar);
        if (null != mTabBar) {
            mTabBar.setTabListener(this);
            mTabBar.setOnEventListener(this);
        }
    }

    /**
     * Only acts below O, where attachBaseContext left the locale unchanged.
     */
    private void initLanguage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final String lang = "zh";
            LanguageUtil.initAppLanguage(getApplicationContext(), lang);
        }
    }

    public XLoadingDialog getxLoadingDialog() {
        if (xLoadingDialog == null) {
            xLoadingDialog = new XLoadingDialog(this);
        }
        return xLoadingDialog;
    }

    //展示消息
    public XLoadingDialog showMessage(String message) {
        if (xLoadingDialog == null) {
            xLoadingDialog = new XLoadingDialog(this);
            xLoadingDialog.setMessage(message);
            xLoadingDialog.setCanceled(false);
            xLoadingDialog.show();
        } else {
            xLoadingDialog.setMessage(message);
            xLoadingDialog.setCanceled(false);
            xLoadingDialog.show();
        }
        return xLoadingDialog;
    }

    //收起加载页面
    public void hideLoadingView() {
        // After cancel and dismiss the field is nulled, so getxLoadingDialog or showMessage will
        // build a new dialog next time.
        if (xLoadingDialog != null) {
            xLoadingDialog.cancel();
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }

    }

    @Override
    public void onDestroy() {
        // Detaches this activity from both bars and releases the dialog before super.onDestroy
        // tears the window down.
        if (null != mTitleBar) {
            mTitleBar.clearEventListener();
        }
        if (null != mTabBar) {
            mTabBar.clearEventListener();
        }

        if (xLoadingDialog != null) {
            xLoadingDialog.cancel();
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onApply(View v, TitleBar.Event evt) {
        finish();
        return true;
    }

    @Override
    public boolean onCancel(View v, TitleBar.Event evt) {
        // Cancel is routed through onBackPressed, so back handling overridden by a subclass also
        // applies to the title bar.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onTitleClick(View v, TitleBar.Event evt) {
        // False leaves the event unhandled; subclasses override to react.
        return false;
    }

    @Override
    public boolean onEvent(View v, TabBar.Event evt) {
        return false;
    }

    @Override
    public boolean onChanger(View v, TabBar.Event evt) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only press-down events reach the keyboard helper, with the current focus, and every
        // event then continues to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击空白区域关闭键盘
            XKeyboardUtils.handleAutoCloseKeyboard(true, this.getCurrentFocus(), event, this);
        }
        return super.dispatchTouchEvent(event);
    }
}
