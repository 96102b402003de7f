/*
 * Keeps the user ID, the channel code and the Bundle-valued extras of a launch Intent in a
 * singleton. restoreAppInfo loads the user ID and, unless one is already set, the channel code
 * from SharedPreferences, then generates and saves a UUID user ID on first run. saveAppInfo and
 * clearUserSession write both values back, while extras stay in memory only.
 */
package support;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 应用信息：用户ID、渠道号与启动Intent携带的数据，保存在SharedPreferences中
 */
@SuppressWarnings("deprecation")
public class AppInfoManager {
    private static final AppInfoManager instance = new AppInfoManager();
    private final Map<String, Map<String, Object>> extras = new HashMap<>();
    private String channelCode = "";
    private String userId = "";

    public static AppInfoManager getInstance() {
        return instance;
    }

    public void setChannelCode(String code) {
        // Null becomes "", so getChannelCode returns "" and not null.
        channelCode = code == null ? "" : code;
    }

    public String getChannelCode() {
        return channelCode;
    }

    /**
     * Intent中Bundle类型的附加数据，按key取出为Map
     */
    public synchronized Map<String, Object> getExtraMap(String key) {
        return extras.get(key);
    }

    public synchronized void handleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only nested Bundles are kept, flattened one level into a Map; other extras are
            // ignored, and a repeated key replaces its earlier map.
            if (value instanceof Bundle) {
                Map<String, Object> map = new HashMap<>();
                for (String innerKey : ((Bundle) value).keySet()) {
                    map.put(innerKey, ((Bundle) value).get(innerKey));
                }
                extras.put(key, map);
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void saveAppInfo(Application app) {
        SharedPreferencesUtil.getInstance().setString(app, "app_info_user_id", userId);
        SharedPreferencesUtil.getInstance().setString(app, "app_info_channel_code", channelCode);
    }

    /**
     * 还原保存的应用信息，首次运行时生成用户ID
     */
    public void restoreAppInfo(Application app) {
        userId = SharedPreferencesUtil.getInstance().getString(app, "app_info_user_id", "");
        // A channel code set before restore takes priority over the saved one.
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = SharedPreferencesUtil.getInstance().getString(app, "app_info_channel_code", "");
        }
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            // Saving here also stores the current channel code.
            saveAppInfo(app);
        }
    }

    public synchronized void clearUserSession(Application app) {
        // The channel code survives the reset; the next restoreAppInfo finds an empty stored ID
        // and generates a new one.
        userId = "";
        extras.clear();
        saveAppInfo(app);
    }
}
