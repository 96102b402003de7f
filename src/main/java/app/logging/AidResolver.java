/*
 * Holds the app key in a singleton; init must run first, because getAppKey returns "" until then.
 */
package app.logging;

import android.app.Application;
import android.text.TextUtils;

import app.config.PayConstantReader;

/**
 * 应用AppKey：未指定时读取配置常量APP_KEY，没有配置则使用包名
 */
public class AidResolver {
    private static final AidResolver instance = new AidResolver();
    private String appKey = "";

    public static AidResolver getInstance() {
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public static void init(Application app, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            // app must be non-null here, since its package name is the default passed to the
            // config lookup.
            appKey = PayConstantReader.readConfigString("APP_KEY", app.getPackageName());
        }
        // The parameter was reassigned above, so the resolved key is what gets stored and logged.
        instance.appKey = appKey;
        SdkLogger.logDebug("COM-AidResolver", "appKey = " + appKey);
    }
}
