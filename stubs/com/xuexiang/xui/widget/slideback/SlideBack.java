// Stand-in for XUI's SlideBack (XUI is not served): a swipe from the screen's left edge to the
// right calls the activity's callback.
package com.xuexiang.xui.widget.slideback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack;

public class SlideBack {
    private final Activity activity;
    private SlideBackCallBack callBack;

    private SlideBack(Activity activity) {
        this.activity = activity;
    }

    public static SlideBack with(Activity activity) {
        return new SlideBack(activity);
    }

    /**
     * This stub ignores the flag and returns itself; in XUI it tells SlideBack whether the page
     * holds scrolling views.
     */
    public SlideBack haveScroll(boolean haveScroll) {
        return this;
    }

    public SlideBack callBack(SlideBackCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void register() {
        final float[] start = new float[1];
        View decor = activity.getWindow().getDecorView();
        decor.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                start[0] = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP && start[0] < 40
                    && event.getX() - start[0] > v.getWidth() / 3f && callBack != null) {
                callBack.onSlideBack();
            }
            return false;
        });
    }

    public static void unregister(Activity activity) {
        activity.getWindow().getDecorView().setOnTouchListener(null);
    }
}
