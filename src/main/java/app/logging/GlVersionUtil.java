/*
 * Reads the device's OpenGL ES version string once from the ActivityManager device configuration
 * and caches it in a static field for every later call, whatever Activity is passed. Any failure,
 * such as a null act, caches the text "null" instead, so the lookup is not retried.
 */
package app.logging;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class GlVersionUtil {

    private static String glEsVersion;

    public static String getGlEsVersion(Activity act) {
        // The check and the write are not synchronized, so two first calls racing may both query
        // the device, and both store the same result.
        if (glEsVersion == null) {
            try {
                SdkLogger.logDebug("COM-GraphicUtil", "act  = " + act.toString());
                ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
                glEsVersion = info.getGlEsVersion();
                SdkLogger.logDebug("COM-GraphicUtil", "\u5f53\u524d\u83b7\u53d6\u5230\u7684 opengles \u7248\u672c\u4e3a = " + glEsVersion);
            } catch (Exception e) {
                e.printStackTrace();
                glEsVersion = "null";
            }
        }

        return glEsVersion;
    }
}
