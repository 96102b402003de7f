/*
 * Registers the app's ActivityTracker and a new monitor as lifecycle callbacks. The monitor counts
 * started activities to set UserAppHelper's foreground flag, points the current activity and
 * context at the resumed activity, and resets the context to the application when that activity is
 * destroyed.
 */
package monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.config.UserAppHelper;
import support.ActivityTracker;

/**
 * 监听Activity生命周期，更新ActivityTracker与UserAppHelper的前台状态
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {
    private final Application app;
    private int startedCount;

    private AppMonitor(Application app) {
        this.app = app;
    }

    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(ActivityTracker.getInstance(app));
        // Each call registers another monitor, so init belongs in one place such as
        // Application.onCreate.
        app.registerActivityLifecycleCallbacks(new AppMonitor(app));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        UserAppHelper.getInstance().setForeground(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        UserAppHelper.getInstance().setCurrentActivity(activity);
        UserAppHelper.getInstance().context = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped at zero so an unmatched stop cannot leave the count negative; background is
        // reported once no started activity remains.
        if (startedCount <= 0) {
            startedCount = 0;
            UserAppHelper.getInstance().setForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (UserAppHelper.getInstance().context == activity) {
            // Resets to the application so the context field does not keep a destroyed activity.
            UserAppHelper.getInstance().context = app;
        }
    }
}
