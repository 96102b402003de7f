/*
 * Tracks activities in creation order and the most recently resumed one, as a lifecycle-callback
 * singleton bound to one Application; getInstance replaces the instance when a different
 * Application is passed. Accessors and the callbacks that change state lock the instance, and
 * getActivityStack returns a copy that callers can iterate while activities change.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈与当前Activity
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private final Application app;
    private final List<Activity> stack = new ArrayList<>();
    private Activity current;

    private ActivityTracker(Application app) {
        this.app = app;
    }

    public static synchronized ActivityTracker getInstance(Application app) {
        if (instance == null || instance.app != app) {
            instance = new ActivityTracker(app);
        }
        return instance;
    }

    public synchronized Activity getCurrentActivity() {
        // After the resumed activity is destroyed and before the next resume, the newest created
        // activity stands in; with an empty stack this returns null.
        if (current == null && !stack.isEmpty()) {
            return stack.get(stack.size() - 1);
        }
        return current;
    }

    public synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(stack);
    }

    public boolean isActivityFinishing() {
        Activity activity = getCurrentActivity();
        // Having no activity counts as finishing.
        return activity == null || activity.isFinishing();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        stack.remove(activity);
        if (current == activity) {
            // Cleared so a destroyed activity is never returned; getCurrentActivity then falls
            // back to the stack top.
            current = null;
        }
    }
}
