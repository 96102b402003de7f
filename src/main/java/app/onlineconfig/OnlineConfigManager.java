/*
 * Tracks the outcome of an online-config load and passes it to the game, to registered listeners
 * and to analytics. handleLoadCode forwards the code at once through UserGameHelperRoute. Before
 * onInitialized has run, it stores the code in loadResultCode instead, so onInitialized can
 * deliver it later. Listeners are notified from a snapshot copy taken under the object lock. The
 * report methods send FlagChecker events only when isRemoteConfigEnabled reads true, while
 * reportOssEvent depends on the BiEventManager remotecfg switch and carries the relationId set
 * beforehand.
 */
package app.onlineconfig;

import app.analytics.BiEventManager;
import app.analytics.FlagChecker;
import app.callback.ConfigSuccessListener;
import app.config.PayConstantReader;
import codec.StringDecoder;

import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线参数管理器（负责在线参数上报打点数据，各种回调等事件管理）
 */
public class OnlineConfigManager {
    /**
     * 游戏是否已经初始化完毕
     */
    private boolean initialized = false;
    /**
     * 在线参数拉取结果的返回码，此值为-1时表示未接收到结果
     */
    private int loadResultCode = -1;
    /**
     * OSS事件上报的relation_id
     */
    private String relationId = "";

    /**
     * 配置监听列表
     */
    private List<ConfigSuccessListener> listeners;

    /**
     * 在线参数拉取成功上报二次打点
     */
    public void reportLoadSuccess(int total) {
        // The flag read defaults to false, so when no value is configured nothing is reported.
        if (!isRemoteConfigEnabled()) return;

        ConfigUtils.logGameCallback("在线参数拉取成功，上报打点OnlineConfig2");
        Map<String, Object> statusObject = new HashMap<String, Object>();
        statusObject.put("result", "success");
        // total is passed through as the count field; the failure event carries no count.
        statusObject.put("count", total);

        String eventName = StringDecoder.decode(new byte[]{},
                new byte[]{});
        FlagChecker.reportEvent(eventName, statusObject, 1);
    }

    /**
     * 在线参数拉取失败上报二次打点
     */
    public void reportLoadFailure() {
        if (!isRemoteConfigEnabled()) return;

        ConfigUtils.logGameCallback("在线参数拉取失败，上报打点OnlineConfig2");
        Map<String, Object> statusObject = new HashMap<String, Object>();
        statusObject.put("result", "failed");

        String eventName = StringDecoder.decode(new byte[]{},
                new byte[]{});
        FlagChecker.reportEvent(eventName, statusObject, 1);
    }

    public void onInitialized() {
        // 游戏已初始化
        initialized = true;
        // -1 means no result has arrived yet; any other stored code is delivered now that init has
        // finished.
        if (loadResultCode != -1) {
            ConfigUtils.logGameCallback(loadResultCode+"");
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(loadResultCode);
        }
    }

    /**
     * 处理拉取在线参数的结果
     */
    public void handleLoadCode(int code) {
        if (initialized) {
            // 已经初始化了，直接上报事件
            ConfigUtils.logGameCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            // 未初始化，则保留code信息，初始化后会立刻上报事件
            ConfigUtils.logGameCallback("游戏还未初始化，添加事件，code = " + code);
            // Only the latest code is kept before initialization; an earlier code is overwritten.
            loadResultCode = code;
        }

        List<ConfigSuccessListener> copyListeners;
        // Iterating over a copy lets callbacks add or remove listeners without disturbing the
        // loop.
        synchronized (this) {
            copyListeners = listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
        }
        if (!copyListeners.isEmpty()) {
            // Code 0 still reaches the game callback above but never the listeners; every other
            // code triggers onConfigSuccess.
            if (code == 0) return; // 返回码为0时不通知监听
            for (ConfigSuccessListener callback : copyListeners) {
                callback.onConfigSuccess();
            }
        }
    }

    public boolean isRemoteConfigEnabled() {
        return PayConstantReader.readConfigBoolean(
                StringDecoder.decode(new byte[]{}, new byte[]{}), false);
    }

    public void reportStart() {
        if (!isRemoteConfigEnabled()) return;
        Map<String, Object> statusObject = new HashMap<>();
        statusObject.put("name", "start");
        String eventName = StringDecoder.decode(new byte[]{},
                new byte[]{});
        FlagChecker.reportEvent(eventName, statusObject, 1);
    }

    /**
     * 上报OSS事件<br>
     * bizid:remotecfg_oss
     */
    public void reportOssEvent(boolean success, String requestUrl, String requestFile, int count, int duration) {
        BiEventManager biManager = BiEventManager.getInstance();
        // This event ignores isRemoteConfigEnabled and depends only on this business switch.
        if (!biManager.isBizEnabled("remotecfg")) {
            ConfigUtils.logInfo("OSS EVENT BLOCKED");
            return; // 功能禁用时不上报BI
        }

        Map<String, Object> objects = new HashMap<String, Object>();
        objects.put("host", requestUrl);
        objects.put("bizid", "remotecfg_oss");
        objects.put("uuid", requestFile);
        objects.put("count", count);
        // relationId is empty until setRelationId is called, so earlier events carry an empty
        // relation_id.
        objects.put("relation_id", relationId);
        // The status is sent as the string success or fail, not as a boolean.
        objects.put("request_status", success ? "success" : "fail");
        objects.put("_duration_ms", duration);
        biManager.reportBiEvent(objects);
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        // Null listeners are ignored; the same listener added twice is stored twice and notified
        // twice.
        if (listener == null) return;
        if (listeners == null) {
            // The list is created on first add; handleLoadCode treats a null list as empty.
            listeners = new ArrayList<>(2);
        }
        listeners.add(listener);
    }

    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null || listeners == null) return;
        // ArrayList.remove drops only the first matching entry, so a listener added twice needs
        // two removals.
        listeners.remove(listener);
    }
}
