/*
 * Base activity for screens with a title bar and a driver tab bar. It forces the Chinese locale
 * into the context: on Android O and later through attachBaseContext, and below O through
 * initLanguage in onCreate. onCreate also tints the status bar, and onPostCreate then looks up the
 * optional bars by id and registers this activity as their listener. getxLoadingDialog,
 * showMessage and hideLoadingView share one lazily created XLoadingDialog, which onDestroy
 * disposes of after clearing the bar listeners and before calling super.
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
import com.qd.viewlibrary.DriverTabBar;
import com.qd.viewlibrary.TitleBar;
import com.youth.xframe.utils.XKeyboardUtils;
import com.youth.xframe.widget.XLoadingDialog;

public class BaseDriverFragmentActivity extends FragmentActivity implements TitleBar.OnEventListener, DriverTabBar.TabListener, DriverTabBar.OnEventListener {

    /**
     * Fetched in the constructor from the shared MyApi registry, keyed by the RestApi class name,
     * so it is already set before onCreate runs.
     */
    public RestApi restApi;
    protected TitleBar mTitleBar;
    private DriverTabBar mTabBar;
    private XLoadingDialog xLoadingDialog;
    private final String TAG = "BaseDriverFragment";

    public BaseDriverFragmentActivity() {
        this.restApi = (RestApi) MyApi.getInstance().getApi(RestApi.class.getName());
    }

    /**
     * Asks the package manager for the app's launcher intent and starts it as a new task, which
     * lets the method be called with a non-activity context.
     */
    public void restartApp(Context context){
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
        // Below O the base context is attached unchanged and the locale is applied later by
        // initLanguage; from O on, the context returned by LanguageUtil is attached instead, so
        // resources resolve in Chinese from the first lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            super.attachBaseContext(newBase);
        else {
            final String lang = "zh";
            super.attachBaseContext(LanguageUtil.initAppLanguage(newBase, lang));
        }
    }

    /**
     * Counterpart of attachBaseContext for releases below O, applied to the application context at
     * onCreate time; on O and later it does nothing.
     */
    private void initLanguage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final String lang = "zh";
            LanguageUtil.initAppLanguage(getApplicationContext(), lang);
        }
    }

    /**
     * Creates the dialog on first use and keeps it in the shared field, so showMessage and
     * hideLoadingView act on the same instance.
     */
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
        // Nulling the field after dismissing makes the next showMessage build a fresh dialog; with
        // no dialog the call does nothing.
        if (xLoadingDialog != null) {
            xLoadingDialog.cancel();
            xLoadingDialog.dismiss();
            xLoadingDialog = null;
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onCreate has finished, so a layout set there is in place; a bar
        // missing from the layout stays null and is skipped everywhere else.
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
     * Looks the tab bar up on demand when onPostCreate has not stored it yet, then selects the
     * index; nothing happens if the layout has no tab bar.
     */
    public void setTabPos(int index) {
        // Called from onCreate too, before onPostCreate has looked the bar up.
        if (mTabBar == null) {
            mTabBar = findViewById(R.id.tab_bar);
        }
        if (mTabBar != null) {
            mTabBar.setIndex(index);
        }
    }

    /**
     * Unlike setTabPos this does no lookup, so a call made before onPostCreate is ignored.
     */
    public void setPos(int pos) {
        if (mTabBar != null) {
            mTabBar.setPos(pos);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are cleared before super.onDestroy so the bars stop calling back into the
        // finishing activity, and the dialog is dismissed so it does not outlive the window.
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
        // Returning true reports the event as handled; cancel below likewise routes through
        // onBackPressed, so a subclass's back handling also applies.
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
        // Title clicks and tab events return false, leaving them unhandled unless a subclass
        // overrides these.
        return false;
    }

    @Override
    public boolean onEvent(View v, DriverTabBar.Event evt) {
        return false;
    }

    @Override
    public boolean onChanger(View v, DriverTabBar.Event evt) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each press-down hands the focused view and event to the keyboard helper before normal
        // dispatch, so child views still receive the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击空白区域关闭键盘
            XKeyboardUtils.handleAutoCloseKeyboard(true, this.getCurrentFocus(), event, this);
        }
        return super.dispatchTouchEvent(event);
    }
}
