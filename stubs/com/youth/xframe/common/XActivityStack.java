// Stand-in for XFrame's XActivityStack (XFrame is not served): a stack of open activities.
package com.youth.xframe.common;

import android.app.Activity;

import java.util.Stack;

public class XActivityStack {
    private static final XActivityStack INSTANCE = new XActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static XActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
