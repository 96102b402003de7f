/*
 * Answers GDPR queries mostly with fixed values and otherwise delegates to the PrivacyManager
 * singleton. The two consent checks return true, and the state, dialog and agreement queries
 * return -1, false and false. A weakly held context feeds the EEA lookup and the UMP decision.
 * That context is set by init or fetched lazily from the application. isUseUmp makes the UMP
 * decision once, from online config and the manifest ad app id.
 */
package gdpr;

import app.config.UserAppHelper;
import support.ConfigParser;
import app.logging.SdkLogger;

import privacy.PrivacyManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.CommonApi;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import java.lang.ref.WeakReference;

/**
 * GDPR的默认实现
 */
public class GdprProviderImpl implements GDPRProvider {

    /**
     * Held weakly so the provider does not keep a context alive; its referent may be null once
     * collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * -1 means the online config has not been read yet; hasAdAppId stays true until the first
     * isUseUmp call checks the manifest.
     */
    private int umpState = -1;
    private boolean hasAdAppId = true;

    /**
     * 获取Context
     */
    private Context getAppContext() {
        // Once contextRef exists it is never rebuilt, so a context from init that has been
        // collected yields null here rather than the application context.
        if (contextRef != null) {
            return contextRef.get();
        } else {
            contextRef = new WeakReference<>(UserAppHelper.getApplication().getApplicationContext());
            return contextRef.get();
        }
    }

    public GdprProviderImpl() {
    }

    private boolean checkAdAppId(Context c) {
        if(c == null){
            // Without a context the ad app id cannot be checked, so it is assumed present.
            return true;
        }
        String adAppId = "";        
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null && ai.metaData != null) {
                // Any exception is swallowed, so both a missing meta-data entry, which gives null,
                // and a failed lookup make this method return false.
                adAppId = ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            }
        }catch (Exception ignored){

        }
        return !TextUtils.isEmpty(adAppId);
    }

    /**
     * 欧盟对个人广告收集隐私的提示
     */
    @Override
    public boolean canCollectDataInEEA(Context context) {
        SdkLogger.logDebug("GDPRProvider", "call canCollectDataInEEA method ");
        return true;
    }

    /**
     * 欧盟对个人广告是否允许
     */
    @Override
    public boolean canUsePrivacyDataInEEA(Context context) {
        SdkLogger.logDebug("GDPRProvider", "call canUsePrivacyDataInEEA method ");
        return true;
    }

    /**
     * 获取GDPR状态数据
     */
    @Override
    public int getGDPRStateCode(Context context) {
        SdkLogger.logDebug("GDPRProvider", "call getGDPRStateCode method ");
        return -1;
    }

    /**
     * 是否需要弹窗
     */
    @Override
    public boolean isSatisfiedGDPREngagement() {
        SdkLogger.logDebug("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        // Both checks above return true, so this always returns false.
        return !canCollectDataInEEA(getAppContext()) || !canUsePrivacyDataInEEA(getAppContext());
    }

    /**
     * GDPR同意弹窗出现
     */
    @Override
    public boolean isShowingGDPRDialog() {
        SdkLogger.logDebug("GDPRProvider", "call isShowingGDPRDialog method ");
        return false;
    }

    /**
     * 初始化
     */
    @Override
    public void init(Context context) {
        this.contextRef = new WeakReference<>(context);
        SdkLogger.logDebug("GDPRProvider", "call init method");
    }

    /**
     * 是否允许“个性化广告”
     */
    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        SdkLogger.logDebug("GDPRProvider", "call isAllowShowPersonalAds method ");
        return PrivacyManager.getInstance().isAllowShowPersonalAds(context);
    }

    /**
     * 是否已同意GDPR
     */
    @Override
    public boolean isAlreadyAgreedGDPR() {
        SdkLogger.logDebug("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        return false;
    }

    /**
     * 在欧盟
     */
    @Override
    public boolean locationInEeaOrUnknown() {
        SdkLogger.logDebug("GDPRProvider", "call locationInEeaOrUnknown method ");
        return PrivacyManager.getInstance().locationInEeaOrUnknown(getAppContext());
    }

    /**
     * 应用内弹窗
     */
    @Override
    public void showGDPRInApp(Context context, int gdprAuthorityState, String policyURL, NewGDPRDelegate delegate) {
        PrivacyManager.getInstance().showGDPRInApp(context, delegate);
    }

    @Override
    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        SdkLogger.logDebug("GDPRProvider", "call showGDPRInLauncher method ");
        // A null context completes the delegate at once with codes 0 and 0 and a message, without
        // calling PrivacyManager; with no delegate the call does nothing.
        if (context == null) {            
            if(delegate != null){
                delegate.onComplete(0, 0, "Context \u4e3a\u7a7a");
            }
        } else {
            PrivacyManager.getInstance().showGDPRInLauncher(context, delegate);
        }
    }

    /**
     * 是否使用UMP，只在第一次调用时读取在线配置并检查广告AppId
     */
    @Override
    public boolean isUseUmp() {
        if(umpState == -1) {
            // Both values are cached after the first call; if the config parses to -1 the sentinel
            // remains, and the read and manifest check repeat on the next call.
            umpState = ConfigParser.parseInt(CommonApi.getOnlineConfigParams(""), 1);
            hasAdAppId = checkAdAppId(getAppContext());
        }
        // For example, a config value of 1 with no ad app id in the manifest gives false, as does
        // a value of 0 with one.
        return umpState != 0 && hasAdAppId;
    }

    /**
     * 监听UMP结果
     */
    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        PrivacyManager.getInstance().setUmpResultListener(listener);
    }

}
