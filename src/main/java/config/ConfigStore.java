/*
 * Reads online parameters as strings from the online_config SharedPreferences file; a missing key
 * and a null application from UserAppHelper both give "".
 */
package config;

import android.content.Context;

import app.config.UserAppHelper;

/**
 * 在线参数存储（由在线参数模块写入）
 */
public class ConfigStore {
    private static final String PREFS_NAME = "online_config";

    public static String getString(String key) {
        Context context = UserAppHelper.getApplication();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
