/*
 * Turns network request callbacks into "net_monitor" analytics events. The five on* methods each
 * fix a status string and funnel into record, which checks the online switch, builds a property
 * map and hands it to FlagChecker.trackEvent. The switch and the tag list are read from
 * ConfigStore on every call, so a changed online parameter applies to the next request without a
 * restart.
 */
package analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import config.ConfigStore;
import support.ConfigParser;

/**
 * 网络请求监控：开关与拦截的业务tag来自在线参数，请求过程记入事件队列
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Only a parsed value of exactly 1 enables monitoring; any other value, including the
        // fallback 0, disables it.
        return ConfigParser.parseInt(ConfigStore.getString("net_monitor_enable"), 0) == 1;
    }

    /**
     * 被拦截的业务tag，在线参数以逗号分隔
     */
    public List<String> getTags() {
        String tags = ConfigStore.getString("net_monitor_block_tags");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(tags)) {
            // Example: " a, ,b " splits into " a", " " and "b "; the blank piece is dropped and
            // the rest are trimmed, giving [a, b].
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }

    public void onStart(String tag, String requestId, String url) {
        // -1 marks "no duration", so record leaves _duration_ms out of start events.
        record(tag, requestId, url, "start", null, null, -1);
    }

    public void onSuccess(String tag, String requestId, String url, int durationMs) {
        record(tag, requestId, url, "success", null, null, durationMs);
    }

    public void onFail(String tag, String requestId, String url, String error, int durationMs) {
        record(tag, requestId, url, "fail", null, error, durationMs);
    }

    public void onCodeFail(String tag, String requestId, String url, String code, String msg, int durationMs) {
        record(tag, requestId, url, "code_fail", code, msg, durationMs);
    }

    public void onTimeoutFail(String tag, String requestId, String error, int durationMs) {
        // A timeout has no URL, so record omits the host property.
        record(tag, requestId, null, "timeout", null, error, durationMs);
    }

    private void record(String tag, String requestId, String url, String status, String code, String msg, int durationMs) {
        // Checked per event, so turning the switch off drops events at once, including ones for
        // requests already started.
        if (!isEnabled()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("bizid", tag);
        properties.put("uuid", requestId);
        properties.put("request_status", status);
        if (url != null) {
            properties.put("host", url);
        }
        if (code != null) {
            properties.put("code", code);
        }
        if (msg != null) {
            properties.put("msg", msg);
        }
        // A duration of 0 is still recorded; only negative values, such as the -1 from onStart,
        // are left out.
        if (durationMs >= 0) {
            properties.put("_duration_ms", durationMs);
        }
        FlagChecker.trackEvent("net_monitor", properties);
    }
}
