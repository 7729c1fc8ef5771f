// Stand-in for XUI's MultipleStatusView (XUI is not served): shows its content, a loading text or
// an error text with a retry button.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;

    private final TextView stateView;
    private OnClickListener retryListener;
    private int status = STATUS_CONTENT;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
        stateView.setOnClickListener(v -> {
            if (status == STATUS_ERROR && retryListener != null) {
                retryListener.onClick(v);
            }
        });
    }

    /**
     * This stub uses one centred text view for every status, whereas XUI's MultipleStatusView
     * inflates separate loading, empty, error and no-network layouts.
     */
    private void show(int newStatus, String text) {
        status = newStatus;
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                child.setVisibility(newStatus == STATUS_CONTENT ? VISIBLE : GONE);
            }
        }
        stateView.setText(text);
        stateView.setVisibility(newStatus == STATUS_CONTENT ? GONE : VISIBLE);
    }

    public void showContent() {
        show(STATUS_CONTENT, "");
    }

    public void showLoading() {
        show(STATUS_LOADING, "加载中...");
    }

    public void showEmpty() {
        show(STATUS_EMPTY, "暂无数据");
    }

    public void showError() {
        show(STATUS_ERROR, "加载失败，点击重试");
    }

    public int getViewStatus() {
        return status;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }
}
