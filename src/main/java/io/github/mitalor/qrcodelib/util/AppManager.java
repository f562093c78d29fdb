/*
 * Holds a single lazily created instance whose stack records screens in the order they were added.
 * The finish methods remove entries and call finish() on them. Entries leave the stack only
 * through these methods, so a screen finished elsewhere stays on it.
 */
package io.github.mitalor.qrcodelib.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the opened screens so that one, the last one or all of them can be closed.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    /**
     * Synchronized so two threads can't create separate instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束最后压入的Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // remove drops only the first equal entry, so an activity added twice stays once.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Cleared after the loop rather than removed inside it, because changing the stack while
        // iterating would throw.
        activityStack.clear();
    }
}
