/*
 * A lazily created singleton that wires up the app's shared services from an Application and
 * exposes many static shortcuts to device, channel, preference, logging and toast helpers.
 * initialize must run first, because getApplication and every preference helper use the
 * application it stores. It also tracks named startup tasks in a map, whose completion can be kept
 * in shared preferences across launches. exitApp logs close events, flushes events, kills the
 * package's processes and ends the VM. The static flags appStarted, exiting and started are shared
 * by all callers.
 */
package app.config;

import analytics.FlagChecker;
import analytics.NetworkMonitor;
import codec.StringDecoder;
import config.ConfigStore;
import env.StoreEnvironment;
import executor.TaskExecutor;
import monitor.AppMonitor;
import sampling.ThreadInfoListener;
import support.ActivityTracker;
import app.logging.AdIdProvider;
import app.logging.AidResolver;
import support.AppInfoManager;
import support.AppStateChecker;
import app.logging.ChannelInfo;
import support.ConfigParser;
import support.EventRecorder;
import app.logging.EventSender;
import app.logging.FileHelper;
import app.logging.SdkLogger;
import app.logging.ToastHelper;
import app.logging.VersionUtil;
import v2.ServiceLocator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.AppType;
import com.common.common.CommonApi;
import com.common.common.store.CMStore;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@SuppressWarnings("deprecation")
public class UserAppHelper {

    /**
     * Updated by setCurrentActivity; a null activity leaves the previous name in place.
     */
    public static String currentActivityName = "";
    /**
     * Set once by the first attachContext call and never reset here.
     */
    public static boolean appStarted;
    public boolean foreground;
    /**
     * Volatile so that getInstance's unlocked read sees a fully constructed instance published by
     * another thread.
     */
    private static volatile UserAppHelper instance;
    /**
     * Run in list order by notifyListeners, with null entries skipped.
     */
    private List<StartupTask> startupTasks;
    private Application application;
    private boolean enabled;
    private boolean initialized;
    /**
     * Set by exitApp and cleared by clearExitFlag; isAppInactive reports it.
     */
    public static boolean exiting;
    public  Context context ;
    /**
     * One-way flag: setStarted sets it and nothing here clears it.
     */
    private static boolean started;
    public static String lastValue;
    /**
     * Maps a task name to whether it has completed; registerStartupTask seeds it and
     * completeStartupTask sets it to true.
     */
    private Map<String, Boolean> startupTaskMap;
    /**
     * Guards restoreAppInfo so the restore runs once per instance.
     */
    public boolean restored;

    /**
     * The environment captures the application context. Its debug and log callbacks read
     * AppConfig.debugMode on each call, so logging follows later changes to that flag.
     */
    private void initCommonStore(final Context appContext) {
        CMStore.init(appContext, new StoreEnvironment() {
            public Context getContext() {
                return appContext;
            }

            public boolean isDebug() {
                return UserAppHelper.isDebugMode();
            }

            public void log(String tag, String msg) {
                if (UserAppHelper.isDebugMode()) {
                    Log.i(tag, msg);
                }
            }
        });
    }

    /**
     * The sampling rate comes from the config store as a string. Each thread-info report is
     * forwarded as a "cmwm_thread_info" analytics event, and monitor log lines go to SdkLogger.
     */
    private void initSampling() {
        TaskExecutor.startMonitor(isDebugMode(), ConfigStore.getString("cmwm_samplingrate"), new ThreadInfoListener() {
            public void onThreadInfo(HashMap<String, Object> threadInfo) {
                FlagChecker.trackEvent("cmwm_thread_info", threadInfo);
            }

            public void log(String tag, String msg) {
                SdkLogger.logDebug(tag, msg);
            }
        });
    }

    private void initApisixEncryption() {
        // Encryption is enabled when the parsed online parameter equals 1, and 1 is also the
        // fallback passed to the parse. The three keys default to empty strings when the config
        // class or a field cannot be read.
        if (ConfigParser.parseInt(CommonApi.getOnlineConfigParams("enable_apisix_encrypt"), 1) == 1) {
            VolleySingleton.initEncryptionData(PayConstantReader.readConfigString("APISIX_APPID", ""),
                    PayConstantReader.readConfigString("APISIX_KEY", ""),
                    PayConstantReader.readConfigString("APISIX_PUBLIC_KEY", ""));
        }
    }

    /**
     * Leaves startupTasks null, so notifyListeners does nothing until a list is present.
     */
    public UserAppHelper() {
        this.application = null;
        this.enabled = true;
        this.initialized = false;
        this.context = null;
        this.startupTaskMap = new HashMap<>();
        this.restored = false;
    }

    @Deprecated
    public static boolean isDeviceCheckPassed() {
        return DevicesUtils.isDeviceCheckPassed();
    }

    @Deprecated
    public static String getDeviceId(Context ctx) {
        return DevicesUtils.getDeviceId(ctx);
    }

    @Deprecated
    public static void logDebug(String tag, String msg) { SdkLogger.logDebug(tag, msg); }

    @Deprecated
    public static void logWarn(String msg) { SdkLogger.logError("COM-UserAppHelper", msg); }

    // Level 1 returns the stored debug flag; level 3 also requires logging to be enabled.
    public static int resolveDebugLevel(int debugLevel) {
        int result;
        // Any level other than 1 or 3 gives 0. Example: with "COM-game-debug" stored as 1 and
        // logging disabled, level 1 gives 1 and level 3 gives 0. Level 1 returns the stored int
        // unchanged, even when it is neither 0 nor 1.
        switch (debugLevel) {
            case 1:
                result = getPrefInt("COM-game-debug", 0);
                break;
            case 3:
                if (getPrefInt("COM-game-debug", 0) == 1 && SdkLogger.isLogEnabled())
                    result = 1;
                else
                    result = 0;
                break;
            default:
                result = 0;
                break;
        }
        SdkLogger.logDebug("COM-UserAppHelper","getAppDebugStatic---debugLevel:" + debugLevel + ",result:" + result);
        return result;
    }

    @Deprecated
    public static void logInfo(String message) {
        SdkLogger.logDebug("COM-UserAppHelper", message);
    }

    public boolean isInForeground() {
        return this.foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Returns the first install time that AppStateChecker reports for the stored application.
     */
    @Deprecated
    public static long getStorageSize() { return AppStateChecker.getInstance().getFirstInstallTime(getApplication()); }

    @Deprecated
    public static Activity getCurrentActivity() {
        return ActivityTracker.getInstance(getApplication()).getCurrentActivity();
    }

    @Deprecated
    public static void setChannelCode(String code) {
        AppInfoManager.getInstance().setChannelCode(code);
    }

    /**
     * Shows the key as a short toast, since isLong is passed as false.
     */
    @Deprecated
    public static void setUserProperty(Context context, String key) {
        ToastHelper.getInstance().showToast(context, key, false);
    }

    @Deprecated
    public static boolean isLogEnabled() {
        return SdkLogger.isLogEnabled();
    }

    /**
     * Reports inactive before initialize has stored an application, and after exitApp has set
     * exiting.
     */
    public static boolean isAppInactive() {
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    /**
     * Double-checked locking: the fast path reads the volatile field once into a local. The second
     * check inside the lock keeps two racing threads from each creating an instance.
     */
    public static UserAppHelper getInstance() {
        UserAppHelper ins = instance;
        if (ins == null) {
            synchronized (UserAppHelper.class) {
                ins = instance;
                if (ins == null) {
                    ins = new UserAppHelper();
                    instance = ins;
                }
            }
        }
        return ins;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setStarted() {
        started = true;
    }

    @Deprecated
    public static String getChannelCode() {
        return ChannelInfo.getInstance().getChannel();
    }

    @Deprecated
    public static String getChannelId() {
        return ChannelInfo.getInstance().getChannelId();
    }

    @Deprecated
    public static String getChannelName() {
        return ChannelInfo.getInstance().getChannel();
    }

    public static void setAppType(AppType type) {
        AppConfig.appType = type;
    }

    public static String getAppTypeName() {
        return AppConfig.appType.name;
    }

    public static String getAppKey() { return AidResolver.getInstance().getAppKey(); }

    public static boolean isDebugMode() {
        return AppConfig.debugMode;
    }

    public static boolean isPayDebugEnabled() {
        if (ChannelInfo.getInstance().getChannel().contains("")) {
            return PayConstantReader.readConfigBoolean("", false);
        }
        return false;
    }

    public static String getDeviceSerial(Context ctx) {
        return DevicesUtils.getDeviceSerial(ctx);
    }

    @Deprecated
    public static String getDeviceName() {
        return DevicesUtils.getDeviceName();
    }

    @Deprecated
    public static String getDeviceModel() {
        return DevicesUtils.getDeviceModel();
    }

    @Deprecated
    public static String getDeviceBrand() {
        return DevicesUtils.getDeviceBrand();
    }

    @Deprecated
    public static String getAppVersion(Context ctx) {
        return FileHelper.getFileProviderName(ctx);
    }

    @Deprecated
    public static String getAdId(Context ctx) {
        return AdIdProvider.getAdId(ctx);
    }

    @Deprecated
    public static Map<String, Object> getExtraMap(String key) {
        return AppInfoManager.getInstance().getExtraMap(key);
    }

    @Deprecated
    public static String getDeviceFlag(boolean hashed) {
        return DevicesUtils.getDeviceFlag(hashed);
    }

    @Deprecated
    public static String getNetworkType(Context ctx) {
        return DevicesUtils.getNetworkType(ctx);
    }

    @Deprecated
    public static String getAppChannel() {return AdIdProvider.getAppChannel(getApplication());
    }

    /**
     * Returns the int preference stored under the key that StringDecoder produces, or -2 as the
     * default.
     */
    public static int getDebugLevel() {
        return getPrefInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -2);
    }

    /**
     * Writes the same "COM-game-debug" key that resolveDebugLevel reads.
     */
    public static void setDebugLevel(int value) {
        SdkLogger.logDebug("COM-UserAppHelper", "setAppDebugStatic---debug:" + value);
        setPrefInt("COM-game-debug", value);
    }

    @Deprecated
    public static void setLogEnabled(boolean isLogEnabled) {
        FlagChecker.setLogEnabled(isLogEnabled);
    }

    /**
     * Null until initialize has run on the singleton.
     */
    public static Application getApplication() {
        return getInstance().application;
    }

    @Deprecated
    public static void setSecureMode(boolean value) {
        AdIdProvider.setSecureMode(value);
    }

    @Deprecated
    public static Uri getFileUri(Context ctx, File file) {
        return FileHelper.getFileUri(ctx, file);
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        return ActivityTracker.getInstance(getApplication()).getActivityStack();
    }

    @Deprecated
    public static boolean isActivityFinishing() {
        return ActivityTracker.getInstance(getApplication()).isActivityFinishing();
    }

    @Deprecated
    public static void reportErrorMessage(String msg) {CommonApi.reportError(getApplication(), msg);}

    @Deprecated
    public static void handleIntent(Intent intent) {
        AppInfoManager.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static void recordEvent(Context context, String eventId, String label) {
        EventRecorder.getInstance().record(context, eventId, label);
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return TaskExecutor.getExecutor();
    }

    @Deprecated
    public static String getChannelKey() {
        return AdIdProvider.getChannelKey();
    }

    @Deprecated
    public static String getPackageChannel(Context context) {
        return VersionUtil.getInstance().getVersionName(context);
    }

    @Deprecated
    public static int getFileChecksum(Context context, File file) {
        return AppStateChecker.getInstance().getFileChecksum(context, file);
    }

    @Deprecated
    public static void sendTrackingEvent(Context context, String msg) {
        ToastHelper.getInstance().showLongToast(context, msg);
    }

    @Deprecated
    public static void setEventFlag(Context context, String key, boolean isLong) {
        ToastHelper.getInstance().showToast(context, key, isLong);
    }

    @Deprecated
    public static void setTrackingId(String url) {
        ToastHelper.getInstance().showDefaultToast(url);
    }

    public static void saveInt(int value) {
        setPrefInt(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
    }

    /**
     * The preference helpers pass getApplication() as the context, so they depend on initialize
     * having run.
     */
    @Deprecated
    public static int getPrefInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static String getPrefString(String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static String getUserId() {
        return AppInfoManager.getInstance().getUserId();
    }

    @Deprecated
    public static void setPrefInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, value);
    }

    @Deprecated
    public static void setPrefString(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), key, value);
    }

    @Deprecated
    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, value);
    }

    /**
     * Resets the static exit flag, so isAppInactive reports active again as long as an application
     * is set.
     */
    public void clearExitFlag() {
        exiting = false;
    }

    /**
     * An empty map counts as all done. Otherwise the first entry found with a false or null value
     * makes the result false, and its name is logged. HashMap order is unspecified, so which
     * pending task gets logged can vary. Example: {a=true, b=false} gives false.
     */
    public boolean isAllTasksDone() {
        if (this.startupTaskMap.size() == 0) {
            logDebug("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }

        for (Map.Entry<String, Boolean> entry : this.startupTaskMap.entrySet()) {
            if (entry.getValue() == null || !entry.getValue()) {
                if (entry.getKey() != null)
                    logDebug("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                return false;
            }
        }
        return true;
    }

    public void saveAppInfo() {
        // Skipped before initialize and after exit, when there is no application to save into.
        if (!isAppInactive()) {
            AppInfoManager.getInstance().saveAppInfo(getApplication());
            logInfo("保存应用信息了");
        }
    }

    public void notifyListeners() {
        if (this.startupTasks != null) {
            for (StartupTask startupTask : this.startupTasks) {
                if (startupTask != null)
                    startupTask.run();
            }
        }
    }

    /**
     * Only the first call logs and sets appStarted; later calls just replace the stored context.
     */
    public void attachContext(Context ctx) {
        if (!appStarted) {
            logInfo("app started...");
            appStarted = true;
        }
        this.context = ctx;
    }

    public Context getContext() {
        return this.context;
    }

    public void clearUserSession() {
        AppInfoManager.getInstance().clearUserSession(getApplication());
    }

    public void initialize(Application app) {
        // The application is stored before any other step, so getApplication returns it for code
        // these steps reach.
        this.application = app;
        initCommonStore(app);
        SdkLogger.initLogEnabled(this.application);
        initSampling();
        AidResolver.init(this.application, AidResolver.getInstance().getAppKey());
        ChannelInfo.getInstance().init(this.application);
        ServiceLocator.init();
        AppMonitor.init(this.application);

        initApisixEncryption();

        // Lets NetworkMonitor decide which Volley requests to intercept and receive each request's
        // start, success and failure callbacks.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            public boolean isRequestOnIntercept(String url, String tag) {
                boolean intercept = false;
                if (NetworkMonitor.getInstance().isEnabled()) {
                    List<String> tags = NetworkMonitor.getInstance().getTags();
                    // When monitoring is on, a "remotecfg" request whose URL contains "appUpgrade"
                    // is never intercepted. Any other request is intercepted only if its tag is in
                    // the monitor's tag list. Example: tag "remotecfg" with URL ".../appUpgrade"
                    // returns false even when "remotecfg" is listed.
                    if (tag != null && tag.equals("remotecfg")) {
                        SdkLogger.logDebug("COM-UserAppHelper", "CONFIG URL = " + url);
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (tag != null && tags.contains(tag)) {
                        intercept = true;
                    }
                }
                return intercept;
            }

            public void networkOnFail(String tag, String url, String error, int durationMs, String requestId) {
                // A null or empty request id is normalized to "" before forwarding; the other
                // callbacks do the same.
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onFail(tag, requestId, url, error, durationMs);
            }

            public void networkOnTimeoutFail(String tag, String url, String error, int durationMs, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                // The timeout report passes no URL to the monitor, unlike the other failure
                // callbacks.
                NetworkMonitor.getInstance().onTimeoutFail(tag, requestId, error, durationMs);
            }

            public void networkOnCodeFail(String tag, String url, String code, String msg, int durationMs, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onCodeFail(tag, requestId, url, code, msg, durationMs);
            }

            public void networkOnSuccess(String tag, String url, int durationMs, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onSuccess(tag, requestId, url, durationMs);
            }

            public void networkOnStart(String tag, String url, String requestId) {
                if (TextUtils.isEmpty(requestId)) {
                    requestId = "";
                }
                NetworkMonitor.getInstance().onStart(tag, requestId, url);
            }

            // Always reports the network as reachable.
            public boolean isNetworkReachable() {
                return true;
            }
        });
    }

    public boolean isLaunchEnabled() {
        return this.enabled;
    }

    /**
     * Tasks marked everyLaunch start as not done on every launch. Other tasks read a persisted
     * done flag, keyed by a StringDecoder prefix plus the task name, with false as the default.
     * Registering a name again overwrites its state. Example: a non-everyLaunch task completed in
     * an earlier launch registers as done and does not hold up isAllTasksDone.
     */
    public void registerStartupTask(String taskName, boolean everyLaunch) {
        boolean done = false;
        if (!everyLaunch) {
            done = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }
        this.startupTaskMap.put(taskName, done);
        logDebug("COM-UserAppHelper", "" + taskName + ",是否每次启动任务:" + everyLaunch + "" + done + ")");
    }

    public boolean isRestored() {
        return this.restored;
    }

    public void completeStartupTask(String taskName, boolean everyLaunch) {
        // Already-done tasks return early, so nothing is persisted or logged twice. An
        // unregistered name is added as done.
        if (this.startupTaskMap.containsKey(taskName) && this.startupTaskMap.get(taskName)) {
            return;
        }
        this.startupTaskMap.put(taskName, true);
        // Only tasks that are not everyLaunch are persisted, under the same prefixed key
        // registerStartupTask reads. The flag should match the one used at registration.
        if (!everyLaunch) {
            SharedPreferencesUtil.getInstance().setBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
        }
        logDebug("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + everyLaunch + ")");
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    /**
     * Order matters: the session is cleared and the close events are sent and flushed before the
     * exiting flag is set and the processes are killed. System.exit(0) comes last.
     */
    public void exitApp() {
        logInfo("app exit..");
        getInstance().clearUserSession();
        CommonApi.onEvent("app", "app_close");
        CommonApi.onNewEvent("app_close");
        EventSender.flush(getApplication());
        exiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }

    /**
     * Collects the pids first and kills them afterwards. Only processes whose name exactly equals
     * the package name match, so a process named like "pkg:remote" is left alone. A pid of 0 is
     * skipped. Any exception is printed and swallowed, and a null context returns at once.
     */
    public static void killAppProcesses(Context context) {
        if (context == null) {
            return;
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                List<Integer> pids = new ArrayList<>();
                String packageName = context.getPackageName();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = it.next();
                    if (process.processName.equals(packageName)) {
                        pids.add(process.pid);
                    }
                }
                Iterator<Integer> pidIterator = pids.iterator();
                while (pidIterator.hasNext()) {
                    int pid = pidIterator.next();
                    if (pid != 0) {
                        SdkLogger.logDebug("COM-BaseActivity", "killProcess：" + pid);
                        android.os.Process.killProcess(pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreAppInfo() {
        // Runs once per instance; a later call does nothing, even if the first restore had no
        // application.
        if (!this.restored) {
            AppInfoManager.getInstance().restoreAppInfo(getApplication());
            this.restored = true;
            logInfo("还原应用信息了");
        }

    }

    public static void startActivity(Activity activity, Class<?> cls, boolean finish, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        // Extras are added only when given. The calling activity is finished after the launch, and
        // only when finish is true.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Callback type for the entries that notifyListeners runs.
     */
    public interface StartupTask {
        void run();
    }

}
