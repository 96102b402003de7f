/*
 * Fetches an attribution config from a remote service once per app version and hands it to the
 * game. init keeps a non-empty cached config if the version is unchanged. Otherwise, 15 seconds
 * later on the main thread, it starts a fixed-delay poll, provided GAME_UATT_ENABLE or
 * setSupportUatt allows it. Each poll posts an encrypted, signed body through Volley, replies are
 * decrypted on a background task, and every failure goes through scheduleRetry, which counts
 * attempts and can restart the poll with a new interval. The first reply with code "0000" and
 * non-empty data is stored, delivered, and ends polling.
 */
package app.ellevel;

import app.config.PayConstantReader;
import app.config.UserAppHelper;
import app.logging.AesUtil;
import app.logging.AppStateChecker;
import app.logging.ConfigParser;
import app.logging.ParamEncoder;
import app.logging.SdkLogger;
import app.logging.VersionUtil;

import android.os.Looper;
import android.text.TextUtils;

import config.ConfigStore;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.HostConstants;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.UserGameHelperRoute;

import executor.Task;
import executor.TaskExecutor;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import codec.StringDecoder;

import org.json.JSONObject;

/**
 * ATT 配置中心
 * 负责 ATT 配置中心重试和获取功能
 */
public class UattConfigAgent {

    /**
     * Decoded once at class load; buildRequestBody uses it as the JSON key for the app key.
     */
    private static final String appIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String configKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Vector keeps add, contains and the snapshot copy in saveAndNotify synchronized with each
     * other; saveAndNotify clears the list after one delivery.
     */
    private final Vector<UattResultCallback> callbacks = new Vector<>(2);
    /**
     * 初始化时是否已有缓存配置，没有缓存时获取到配置后才回调游戏
     */
    private boolean hasCachedConfig;
    /**
     * Starts at 10, the same default isIntervalChanged passes to the parser, so only a different
     * remote value restarts polling.
     */
    private int intervalSeconds = 10;
    // 轮询配置参数
    private int maxCount = 15;
    /**
     * Starts at 1 and is raised only by scheduleRetry, so it is one more than the failures seen in
     * this process; it is added to totalCount to form the number reported to the server.
     */
    private int requestCount = 1;
    // 持久化的历史请求总次数
    private int totalCount = 0;
    /**
     * Written on a TaskExecutor thread once a config is accepted and read when later Volley
     * replies arrive, hence volatile.
     */
    private volatile boolean cancelled = false;

    /**
     * These initializers run once, when InstanceHolder creates the singleton; GAME_UATT_ENABLE
     * defaults to false.
     */
    private final boolean uattEnabled = PayConstantReader.readConfigBoolean("GAME_UATT_ENABLE", false) ;
    private final String currentVersion = VersionUtil.getInstance().getVersionName(UserAppHelper.getApplication());
    private final String savedVersion = SharedPreferencesUtil.getInstance().getString("uatt_req_version", "");
    /**
     * True when the version saved by the last successful fetch differs from the running one, which
     * makes init fetch again even with a cached config.
     */
    private final boolean versionChanged = !savedVersion.equals(currentVersion);
    private PollTask pollTask;
    /**
     * Both are replaced by startPolling and cleared by stopPolling, so a restart always builds a
     * fresh executor and task.
     */
    private ScheduledExecutorService pollExecutor;
    /**
     * 是否支持ATT，与 GAME_UATT_ENABLE 均为 false 时不请求配置中心
     */
    private boolean supportUatt;

    private UattConfigAgent() {
    }

    public static UattConfigAgent getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the config stored by the last successful fetch, or an empty string if none has been
     * stored.
     */
    public String getCachedConfig() {
        String config = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        SdkLogger.logDebug("UattConfigAgent", "getUattConfig :" + config);
        return config;
    }

    /**
     * 注册配置结果回调
     *
     * @param uattResultCallback 回调
     */
    public void registerCallback(UattResultCallback uattResultCallback) {
        SdkLogger.logDebug("UattConfigAgent", "registerCallback :" + uattResultCallback);
        // A null callback is ignored and a registered one is not added twice, so it is called once
        // per delivery.
        if (uattResultCallback == null) {
            return;
        }
        if (!callbacks.contains(uattResultCallback)) {
            callbacks.add(uattResultCallback);
        }
    }

    /**
     * Read only when the delayed start fires, so a value set within 15 seconds after init still
     * counts.
     */
    public void setSupportUatt(boolean supportUatt) {
        SdkLogger.logDebug("UattConfigAgent", "setSupportUatt :" + supportUatt);
        this.supportUatt = supportUatt;
    }

    /**
     * 初始化
     */
    public void init() {
        // 如果有配置缓存且版本未变化，直接使用缓存，不再请求
        String cachedConfig = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        // Kept for saveAndNotify, which skips the game route callback when a config already
        // existed.
        hasCachedConfig = !TextUtils.isEmpty(cachedConfig);
        // With a new version the old config stays readable through getCachedConfig until a fresh
        // one replaces it.
        if (hasCachedConfig && !versionChanged) {
            SdkLogger.logDebug("UattConfigAgent", "is same version ,has uatt config:" + cachedConfig);
            return;
        }
        // The support flags are checked only when this delayed call runs on the main looper.
        new android.os.Handler(Looper.getMainLooper())
                .postDelayed(this::startIfSupported, 15_000);
    }

    /**
     * 停止轮询的请求
     */
    private synchronized void stopPolling() {
        SdkLogger.logDebug("UattConfigAgent", "");
        if (pollExecutor != null) {
            pollExecutor.shutdown();
            pollExecutor = null;
        }
        pollTask = null;
    }

    /**
     * 判断是否需要轮询请求接口
     */
    private void startIfSupported() {
        // Polling runs if either GAME_UATT_ENABLE or setSupportUatt is true.
        if (!uattEnabled && !supportUatt) {
            SdkLogger.logDebug("UattConfigAgent", "not support uatt, stop!");
            return;
        }

        // The lifetime count is stored under a key that includes the version name, so a new
        // version starts again from 0.
        totalCount = SharedPreferencesUtil.getInstance().getInt("uatt_total_count" + currentVersion, 0);
        // false gives an initial delay of 0, so the first request goes out at once.
        startPolling(false);
    }

    /**
     * 是否修改了循轮次数/间隔,同时保存最新的值
     *
     * @return 间隔是否变化
     */
    private boolean isIntervalChanged() {
        // Both values are re-read from ConfigStore on every retry, with 10 seconds and 15 attempts
        // as the parser defaults.
        int newIntervalSeconds = ConfigParser.parseInt(ConfigStore.getString("uatt_interval"), 10);
        maxCount = ConfigParser.parseInt(ConfigStore.getString("uatt_count"), 15);
        SdkLogger.logDebug("UattConfigAgent", "" + newIntervalSeconds + ", 请求最大次数：" + maxCount);
        // Example: current 10 and remote 30 gives true and sets intervalSeconds to 30; a remote 10
        // leaves polling untouched, though maxCount is still updated.
        boolean changed = newIntervalSeconds != intervalSeconds;
        if (changed) {
            intervalSeconds = newIntervalSeconds;
        }
        return changed;
    }

    /**
     * 开始轮询
     *
     * @param intervalChanged 间隔是否变化, 变化则延迟一个间隔后执行，否则立即执行
     */
    private void startPolling(boolean intervalChanged) {
        // After an interval change the first run waits one full new interval instead of firing at
        // once.
        int initialDelay = intervalChanged ? intervalSeconds : 0;
        pollTask = new PollTask();
        pollExecutor = TaskExecutor.getScheduledExecutor("");
        // The delay runs from the end of one sendRequest; since that only enqueues the request,
        // runs keep coming whether or not a reply has arrived.
        pollExecutor.scheduleWithFixedDelay(pollTask, initialDelay, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Runs on the poll executor; any exception while building or enqueueing the request counts as
     * one failed attempt through scheduleRetry.
     */
    private void sendRequest() {
        try {
            //att累计轮询次数
            int totalRequestNum = totalCount + requestCount;
            // Example: 20 stored requests for this version and requestCount 3 give 23;
            // requestCount moves only on failures, so polls fired before a reply report the same
            // number.
            SdkLogger.logDebug("UattConfigAgent", "" + requestCount + " ,请求总次数为：" + totalRequestNum);
            VolleySingleton volleySingleton = VolleySingleton.getInstance(UserAppHelper.getApplication());
            volleySingleton.addToRequestQueue(new JsonRequest<String>(Request.Method.POST,
                    "https://config-service.example:8638/UattServ/getUatt",
                    buildRequestBody(totalRequestNum),
                    response -> onRequestSuccess(response),
                    error -> onRequestError(error)
            ) {

                @Override
                public String getBizName() {
                    return HostConstants.ATTRIBUTION.getBizName();
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {
                    // 不解密，由业务代码统一处理
                    String jsonString;
                    // Returns the body as text in the charset named by the headers, utf-8 by
                    // default; decryption is left to parseConfig.
                    try {
                        jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    } catch (Exception e) {
                        // An unsupported charset becomes a ParseError, which Volley delivers to
                        // onRequestError.
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public boolean useFrameworkEncryption() {
                    return true;
                }
            });
            // Saved after queueing, so a later launch of the same version continues counting from
            // here.
            SharedPreferencesUtil.getInstance().setInt("uatt_total_count" + currentVersion, totalRequestNum);
        } catch (Exception e) {
            SdkLogger.logDebug("UattConfigAgent", "requestService error: " + e.getMessage());
            scheduleRetry();
        }
    }

    /**
     * The plaintext JSON is sent only in encrypted form, together with a signature computed from
     * the plaintext.
     */
    private String buildRequestBody(final int totalRequestNum) throws Exception {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(appIdKey, UserAppHelper.getAppKey());
        jsonObject.put("_dev_id", DevicesUtils.getDevId());
        jsonObject.put("_fst_open_time", AppStateChecker.getInstance().getFirstOpenTime(UserAppHelper.getApplication())); // 应用首次进入时间
        jsonObject.put("total_request_num", totalRequestNum); // 请求总次数
        String params = jsonObject.toString();
        SdkLogger.logDebug("UattConfigAgent", "request params: " + params);
        String encodeParams = ParamEncoder.encrypt(params);
        String sign = ParamEncoder.sign(params);
        final JSONObject requestJson = new JSONObject();
        requestJson.put("encodeData", encodeParams);
        requestJson.put("sign", sign);
        return requestJson.toString();
    }

    private void onRequestSuccess(String response) {
        SdkLogger.logDebug("UattConfigAgent", "配置请求成功");
        parseConfig(response);
    }

    private void parseConfig(final String configData) {
        // A reply that arrives after a config was accepted only stops polling again.
        if (cancelled) {
            stopPolling();
            return;
        }
        // Decryption and parsing run on a TaskExecutor task, off the Volley callback.
        TaskExecutor.submit(new Task("uatt_config_result") {
            @Override
            public void execute() {
                try {
                    // 统一解密
                    String decodeConfigStr = AesUtil.decrypt(configData,
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            "0000000000000000");
                    SdkLogger.logDebug("UattConfigAgent", "解析前数据： " + decodeConfigStr);
                    JSONObject jsonObj = new JSONObject(decodeConfigStr);
                    String code = jsonObj.optString("code");
                    // Only code "0000" with a non-empty data object is a success; any other code,
                    // empty data, or a decrypt or parse exception is a failure.
                    if ("0000".equals(code)) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data == null || data.length() <= 0) {
                            scheduleRetry();
                            return;
                        }
                        // 保存配置
                        cancelled = true;
                        // cancelled is set before delivery so replies arriving meanwhile stop
                        // polling instead of being parsed.
                        saveAndNotify(data);
                        stopPolling();
                    } else {
                        scheduleRetry();
                    }
                } catch (Exception e) {
                    SdkLogger.logDebug("UattConfigAgent", "");
                    scheduleRetry();
                }
            }
        });
    }

    /**
     * Example with maxCount 15: the first failure raises requestCount from 1 to 2, and the 15th
     * raises it to 16, which exceeds 15 and stops polling. Without an interval change the running
     * poll continues, so the retry is just its next run.
     */
    private synchronized void scheduleRetry() {
        if (++requestCount > maxCount) {
            stopPolling();
            return;
        }
        //获取最新的轮询间隔与次数
        if (isIntervalChanged()) {
            //检查到间隔发生改变时，关闭之前的轮询，重新开启轮询
            stopPolling();
            startPolling(true);
        }
    }

    private void saveAndNotify(JSONObject data) {
        String dataStr = data.toString();
        // 保存配置及版本
        SharedPreferencesUtil.getInstance().setString("UATT_CONFIG", dataStr);
        SharedPreferencesUtil.getInstance().setString("uatt_req_version", currentVersion);
        // Removes the counter of the previously saved version; when the version is unchanged, that
        // is the current version's own counter.
        SharedPreferencesUtil.getInstance().removeSharePrefParam("uatt_total_count" + savedVersion);

        // The game route hears only when init found no cached config; otherwise only registered
        // callbacks get the new value.
        if (!hasCachedConfig) {
            UserGameHelperRoute.getInstance().uattCallback(dataStr);
        }
        // Iterating over a copy keeps registrations made during delivery from disturbing the loop.
        ArrayList<UattResultCallback> callbackSnapshot = new ArrayList<>(callbacks);
        SdkLogger.logDebug("UattConfigAgent", "");
        for (UattResultCallback attResultCallback : callbackSnapshot) {
            attResultCallback.result(dataStr);
        }
        callbacks.clear();
    }

    /**
     * Volley network and parse errors count as one failed attempt.
     */
    private void onRequestError(com.android.volley.VolleyError error) {
        SdkLogger.logDebug("UattConfigAgent", "" + error);
        scheduleRetry();
    }

    private class PollTask implements Runnable {
        @Override
        public void run() {
            UattConfigAgent.this.sendRequest();
        }
    }

    /**
     * The holder class loads on the first getInstance call, so the singleton is created lazily
     * and, by class-initialization rules, once.
     */
    private static class InstanceHolder {
        private static final UattConfigAgent instance = new UattConfigAgent();

        public static UattConfigAgent getInstance() {
            return instance;
        }
    }
}
