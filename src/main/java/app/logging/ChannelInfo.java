/*
 * Resolves the distribution channel at init by finding the installer package in
 * AppConfig.marketPackages and taking the entry at the same index in marketChannels. getChannel
 * lets a code from AppInfoManager override that result.
 */
package app.logging;

import android.app.Application;
import android.text.TextUtils;

import app.config.AppConfig;
import support.AppInfoManager;

/**
 * 渠道信息：由安装来源的应用市场查表得出，设置过的渠道号优先
 */
public class ChannelInfo {
    private static final ChannelInfo instance = new ChannelInfo();
    private String channel = "";
    private String channelId = "";

    public static ChannelInfo getInstance() {
        return instance;
    }

    public void init(Application app) {
        String installer = AdIdProvider.getAppChannel(app);
        // Reset first, so running init again with an unlisted or empty installer clears an earlier
        // match.
        channel = "";
        channelId = "";
        for (int i = 0; i < AppConfig.marketPackages.length && !TextUtils.isEmpty(installer); i++) {
            if (installer.equals(AppConfig.marketPackages[i])) {
                channel = AppConfig.marketChannels[i];
                // The ID is the match's index in marketPackages; the third entry, for example,
                // gives "2".
                channelId = String.valueOf(i);
                break;
            }
        }
        SdkLogger.logDebug("COM-ChannelInfo", "installer = " + installer + ", channel = " + channel);
    }

    public String getChannel() {
        String code = AppInfoManager.getInstance().getChannelCode();
        return TextUtils.isEmpty(code) ? channel : code;
    }

    public String getChannelId() {
        return channelId;
    }
}
