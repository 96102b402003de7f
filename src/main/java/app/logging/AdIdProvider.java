/*
 * Supplies the per-install advertising ID, the installer package and the pay channel key. The ad
 * ID is a random UUID kept in SharedPreferences after its first request, and secure mode blanks
 * it. getChannelKey checks ChannelInfo's channel against AppConfig.payChannels.
 */
package app.logging;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.UUID;

import app.config.AppConfig;

/**
 * 广告ID与安装渠道
 */
public class AdIdProvider {
    private static boolean secureMode;

    /**
     * 本机的广告ID，首次生成后保存；安全模式下不提供
     */
    public static String getAdId(Context ctx) {
        // In secure mode the stored ID is neither read nor created.
        if (secureMode || ctx == null) {
            return "";
        }
        String adId = SharedPreferencesUtil.getInstance().getString(ctx, "ad_id", "");
        // Only the first call stores a new UUID; later calls return the same saved value.
        if (TextUtils.isEmpty(adId)) {
            adId = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().setString(ctx, "ad_id", adId);
        }
        return adId;
    }

    /**
     * 安装来源（应用市场包名）
     */
    @SuppressWarnings("deprecation")
    public static String getAppChannel(Application app) {
        if (app == null) {
            return "";
        }
        try {
            String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static void setSecureMode(boolean value) {
        secureMode = value;
    }

    /**
     * 有独立支付的渠道返回渠道名，否则为空
     */
    public static String getChannelKey() {
        // ChannelInfo.getChannel prefers a code set in AppInfoManager, so that code is what is
        // checked against payChannels.
        String channel = ChannelInfo.getInstance().getChannel();
        return !TextUtils.isEmpty(channel) && Arrays.asList(AppConfig.payChannels).contains(channel) ? channel : "";
    }
}
