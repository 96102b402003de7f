/*
 * Builds the parameter map sent with an online-config request and keeps it for reuse. The first
 * successful call gathers device, app, channel, locale and user-property values into a HashMap.
 * Later calls return that same map and only add or remove cache_code, so every other value stays
 * as it was first collected. If collection throws, the field is reset to null and null is
 * returned, and the next call starts again.
 */
package app.onlineconfig;

import app.analytics.UserPropertyHelper;
import app.config.UserAppHelper;
import app.logging.AidResolver;
import app.logging.ChannelInfo;
import app.logging.UserLaunchStats;
import app.privacy.PrivacyHelper;
import codec.StringDecoder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppInfoHelper;
import com.common.common.AppType;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 应该添加到请求参数中的数据
 */
public class RequestParamBuilder {
    private Map<String, Object> params;

    public Map<String, Object> buildParams(Context context, String cacheCode) {
        // The cached instance itself is returned, so every caller shares one map.
        if (params != null) {
            // A null cacheCode removes any earlier cache_code so an old marker is not sent again.
            if (cacheCode != null) {
                params.put("cache_code", cacheCode);
            } else {
                params.remove("cache_code");
            }
            return params;
        }
        try {
            String mPkg = UserAppHelper.getProcessName(context);
            String mManufacturer = Build.MANUFACTURER;//制造商
            String mBrand = Build.BRAND;//品牌
            String mModel = Build.MODEL;//手机型号
            int mOSVersion = Build.VERSION.SDK_INT;
            // The app key fills this slot unless the app type is SDK, in which case the Android ID
            // is used.
            String mAndroidId = UserAppHelper.getAppKey();//默认使用AppKey
            String mChannelId = UserAppHelper.getChannelCode();
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName()) ) {//SDK类型应用
                mAndroidId = AidResolver.getAndroidId(UserAppHelper.getApplication());
            }
            String mPackageChannel = UserAppHelper.getPackageChannel(context);
            // The value from getStorageSize is formatted in Asia/Shanghai time whatever the device
            // zone; for example, epoch 0 becomes 1970-01-01 08:00:00.
            TimeZone mTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = UserAppHelper.getStorageSize();
            mSimpleDateFormat.setTimeZone(mTimeZone);
            String mInsTime = mSimpleDateFormat.format(new Date(installTime));
            int appDebugStatic = AppInfoHelper.getAppDebugStatic(); // 0正式 其他为测试
            // Any debug value other than 0 marks a test build.
            boolean mIsTest = appDebugStatic != 0; // 是否测试包
            params = new HashMap<>();
            params.put("_pkg", mPkg);
            // Build fields that are null are replaced with UNKNOWN.
            params.put("_manufacturer", null == mManufacturer ? "UNKNOWN" : mManufacturer);
            params.put("_brand", null == mBrand ? "UNKNOWN" : mBrand);
            params.put("zone", UserAppHelper.getDeviceId(context));
            params.put("", AppInfoHelper.getAdzConfigAppId());
            params.put("_dev_model", null == mModel ? "UNKNOWN" : mModel);
            params.put("_inst_time", mInsTime);
            params.put("", AppInfoHelper.getInstallVersion(context));
            params.put("", UserAppHelper.getChannelId());
            params.put("_os_version", mOSVersion);
            params.put("", ChannelInfo.getInstance().getMultiPackageChannel());
            params.put("", ChannelInfo.getInstance().getAppCategory());
            params.put("_chnl_country", ChannelInfo.getInstance().getChannelCountry());
            params.put("",ChannelInfo.getInstance().getAdSrcChannel());
            params.put("",ChannelInfo.getInstance().getAdSrcChannelCb());
            params.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), mAndroidId);
            // The device flag is sent only when PrivacyHelper reports privacy enabled; otherwise
            // the value is an empty string.
            params.put("_dev_id", PrivacyHelper.isPrivacyEnabled()
                    ? UserAppHelper.getDeviceFlag(false) : "");
            params.put("", mChannelId);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", mPackageChannel);
            // True when the launch-day count is below 2, that is 0 or 1.
            params.put("is_new", isNewUser());
            params.put("_region", DevicesUtils.getRegion(context));
            params.put("client_callback",true);

            if (cacheCode != null) {
                params.put("cache_code", cacheCode);// 缓存标志
            }
            // Release builds omit is_test rather than sending false.
            if (mIsTest) {
                params.put("is_test", true);//用于区分是否测试包过来的数据
            }

            // 对于代理SDK，下发标识
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                params.put("proxy", "1");
            }

            if (!TextUtils.isEmpty(AidResolver.getCompanyName())) {
                params.put("_company_name", AidResolver.getCompanyName());
            }

            params.put("", 1.2);

            // 用户设置的用户属性
            Map<String, Object> userProperties = UserPropertyHelper.getUserProperties();
            if (userProperties == null) {
                ConfigUtils.logInfo("注意，用户设置的用户属性获取不到");
            } else {
                ConfigUtils.logInfo("用户设置的用户属性为 = " + userProperties.toString());
                Set<String> keys = userProperties.keySet();
                // User properties are added last, so a property whose key matches a built-in
                // parameter replaces it.
                for (String mKey : keys) {
                    params.put(mKey, userProperties.get(mKey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the partly filled map makes the next call rebuild everything from scratch.
            params = null;
        }
        return params;
    }

    private boolean isNewUser() {
        return UserLaunchStats.getInstance().getLaunchDays(UserAppHelper.getApplication()) < 2;
    }
}
