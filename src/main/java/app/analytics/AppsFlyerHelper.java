/*
 * Forwards analytics events to an AppsFlyerProvider that it looks up lazily through the
 * ServiceLocator. Each reporting method first checks the static initialized flag. If initSDK has
 * not run, the method logs and drops the event rather than queuing it. Otherwise it fetches the
 * cached provider and calls it only when non-null. initSDK sets the flag even when no provider is
 * found, so later events pass the guard but still skip the null provider.
 */
package app.analytics;

import app.config.UserAppHelper;
import app.logging.SdkLogger;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import v2.ServiceLocator;

public class AppsFlyerHelper {
    /**
     * Set only by initSDK and never reset, so initialization is one-way for the life of the
     * process.
     */
    private static boolean initialized = false;
    /**
     * Cached after the first non-null lookup; a null lookup is not cached and is retried on every
     * call.
     */
    private static AppsFlyerProvider provider;

    public static void startManualLogSession() {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.manualStartLogSession();
    }

    public static void log(String log) {
        SdkLogger.logDebug("COM-AppsFlyerProvider", log);
    }

    private static boolean isInitialized() {
        return initialized;
    }

    private static AppsFlyerProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(AppsFlyerProvider.class);
        }
        return provider;
    }

    public static void logEventWithParams(String key, Map<String, Object> map) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log(key + " map:" + map.toString());
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.onEvent(UserAppHelper.getApplication(), key, map);
    }

    public static void logEvent(String key) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("" + key);
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.onEvent(UserAppHelper.getApplication(), key);
    }


    public static void reportOnlineLevel(int pLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报在线时长等级 level:" + pLevel);
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.onEventOnLineTimeNum(pLevel);
    }

    /**
     * The flag is set after the provider call, so any event that fires before this point has
     * already been discarded.
     */
    public static void initSDK(Application application, boolean isDebug) {
        log("initSDK");
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.initSDK(application, isDebug);
        initialized = true;
    }

    /**
     * For eventName "ad_click" and pLevel 3 this sends the event "ad_click_3". It goes through
     * logEvent, which repeats the initialization check.
     */
    public static void reportAdClick(Context context, String eventName, int pLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报广告点击次数事件集 eventName:" + eventName + " pLevel:" + pLevel);
        logEvent(eventName + "_" + pLevel);
    }

    public static void onNextDayStart(Context context) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("");
        AppsFlyerProvider provider = getProvider();
        if (provider != null)
            provider.onEventNextDayStart(context);
    }
}
