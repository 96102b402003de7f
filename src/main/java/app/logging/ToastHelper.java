/*
 * Shows Android toasts with a short, long or caller-chosen duration, using a given context or the
 * application context from UserAppHelper. Every path ends in showToast or showToastWithDuration,
 * which return silently on a null context. showToastOnUiThread accepts only a live Activity and
 * runs the toast on its UI thread, so it can be called from background threads.
 */
package app.logging;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.config.UserAppHelper;

public class ToastHelper {
    /**
     * Created lazily without locking. The class keeps no other state, so any instance behaves the
     * same.
     */
    private static ToastHelper instance;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    /**
     * 显示长时间Toast
     *
     * @param context
     * @param msg
     */
    public void showLongToast(Context context, String msg) {
        showToast(context, msg, true);
    }

    /**
     * 显示短时间Toast
     *
     * @param context
     * @param msg
     */
    public void showShortToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param msg
     */
    public void showToast(Context context, String msg, boolean isLong) {

        if (context == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, normally the main thread. Callers on other
        // threads should go through showToastOnUiThread.
        Toast.makeText(context, msg, (isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param msg
     */
    public void showToastWithDuration(Context context, String msg, int duration) {

        if (context == null) {
            return;
        }
        // duration goes straight to makeText. Toast.LENGTH_SHORT and Toast.LENGTH_LONG are the
        // standard values.
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * 显示Toast
     *
     * @param msg
     */
    public void showLongToastDefault(String msg) {
        // The application context lets a toast appear without an Activity, but the call must still
        // run on a Looper thread.
        showToast(UserAppHelper.getApplication(), msg, true);
    }

    /**
     * 显示Toast 短时间
     *
     * @param msg
     */
    public void showDefaultToast(String msg) {
        showToast(UserAppHelper.getApplication(), msg, false);
    }

    public void showToastOnUiThread(final Context context, final String msg, final boolean isLong) {
        // The instanceof test is false for null, and a finishing Activity is rejected so nothing
        // is posted to a closing screen. In both cases the method logs and returns.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            SdkLogger.logDebug("COM-ToastUtils", "");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, msg, isLong);
            }
        });
    }
}
