/*
 * Debug output depends on a flag set by initLogEnabled; logError always writes to the log.
 */
package app.logging;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.config.AppConfig;

/**
 * SDK日志，调试包或调试模式下输出
 */
public class SdkLogger {
    private static boolean logEnabled;

    public static void initLogEnabled(Application app) {
        // Enabled when AppConfig.debugMode is on or the app is built debuggable; until this runs
        // the flag is false and logDebug prints nothing.
        logEnabled = AppConfig.debugMode
                || (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Log.i("COM-SdkLogger", "log enabled = " + logEnabled);
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void logDebug(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
