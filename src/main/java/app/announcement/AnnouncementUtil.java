/*
 * Fetches announcement data and its images for an activity. getAnnouncementInfo fills a request
 * from config, channel, locale and version data and posts it through NetRequestUtil. loadImage
 * turns an image path into a cache name and answers at once on the UI thread when that PNG is
 * already in the app's external files directory. Otherwise it hands the download to
 * ImageDownloadTask on TaskExecutor. Both report through ResultCallback.
 */
package app.announcement;

import app.config.PayConstantReader;
import app.config.UserAppHelper;

import app.logging.AidResolver;
import app.logging.ChannelInfo;
import app.logging.SdkLogger;
import app.logging.VersionUtil;

import android.app.Activity;
import android.content.Context;

import com.common.common.AppType;
import com.common.common.announcement.net.AnnouncementGetInfoRequest;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.LocaleUtils;
import com.google.gson.reflect.TypeToken;

import tasks.TaskExecutor;

import java.io.File;

public class AnnouncementUtil {
    private static String tag = "AnnouncementNetUtil";

    private static void logDebug(String str) {
        SdkLogger.logDebug(tag, tag + "---" + str);
    }

    public static void loadImage(Context context, String url, String def, final ResultCallback<String> callback) {
        // The path is appended to the host as is, so callers pass it starting with a slash.
        url = "https://announcement.example" + url;
        long startTime = System.currentTimeMillis();
        String name = getImgName(url, def);

        File dir = context.getExternalFilesDir(null);
        File file = new File(dir, name + ".png");
        // An existing file counts as a cached image. The context is cast to Activity so the
        // callback runs on its UI thread, and any other kind of context throws ClassCastException.
        if (file.exists()) {
            SdkLogger.logDebug("COM-AnnouncementProvider", "gap:" + (System.currentTimeMillis() - startTime));
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(name);
                    }
                }
            });
            return;
        }
        TaskExecutor.submit(new ImageDownloadTask("announcement-AnnouncementNetUtil", url, context, name, startTime, callback, def));
    }

    /**
     * Takes the last slash-separated segment and drops its extension: "/img/banner.jpg" becomes
     * "banner", and "/a/b.v2.webp" becomes "b". A path without a slash returns def unchanged.
     */
    public static String getImgName(String path, String def) {
        logDebug("getImgName" + "---" + "path:" + path);
        if (path.contains("/")) {
            String[] split = path.split("/");
            if (split != null && split.length > 0) {
                def = split[split.length - 1];
                if (def.contains(".jpg") || def.contains(".png")) {
                    // replace strips every occurrence, so "x.png.jpg" also becomes "x".
                    def = def.replace(".jpg", "").replace(".png", "");
                } else if (def.contains(".")) {
                    int i = def.indexOf(".");
                    if (i > 0) {
                        def = def.substring(0, i);
                    }
                }
            }
        }
        logDebug("getImgName" + "---" + "result:" + def);
        return def;
    }

    /**
     * 获取公告信息
     *
     * @param context  context
     * @param callback ResultCallback
     */
    public static void getAnnouncementInfo(Context context, ResultCallback<AnnouncementGetInfoResponse> callback) {
        AnnouncementGetInfoRequest request = new AnnouncementGetInfoRequest();

        // Test builds ask for state 1, and all other builds ask for state 2.
        if (PayConstantReader.readConfigBoolean("IsBuildTest", false)) {
            request.setAnnouncementState(1);
        } else {
            request.setAnnouncementState(2);
        }

        request.setChannelCode(ChannelInfo.getInstance().getChannelCode());
        request.setCtime(System.currentTimeMillis());

        // SDK-type apps send a resolved aid, and other app types send the app key in the same
        // field.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            request.setAid(AidResolver.getAid(UserAppHelper.getApplication()));
        } else {
            request.setAid(UserAppHelper.getAppKey());
        }
        request.setLanguageCode(LocaleUtils.getInstance().getLanguageCode(UserAppHelper.getApplication()));
        request.setVersionNo(VersionUtil.getInstance().getVersionNo(context));
        // An empty base URL makes the path alone the request URL, and an empty value and key add
        // no extra form field.
        NetRequestUtil.executeRequest(request, "",
                "/AnnouncementServ/announcement/getInfo",
                new TypeToken<AnnouncementGetInfoResponse>() {
                }.getType(), "", "",
                callback);
    }


}
