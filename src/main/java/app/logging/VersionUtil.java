/*
 * Reads the app's version name from PackageManager through a singleton.
 */
package app.logging;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class VersionUtil {
    private static final VersionUtil instance = new VersionUtil();

    public static VersionUtil getInstance() {
        return instance;
    }

    /**
     * 应用的版本名
     */
    public String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException gives "" instead of propagating to the caller.
            return "";
        }
    }
}
