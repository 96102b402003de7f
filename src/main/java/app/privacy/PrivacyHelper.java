/*
 * Answers privacy consent questions through a PrivacyBaseProvider from ServiceLocator. Without a
 * provider it reports not shown, accepted and not rejected. isPrivacyEnabled always returns true,
 * and reset and both dialog methods have empty bodies. The two static navigation methods forward
 * to the provider and do nothing without one.
 */
package app.privacy;

import app.logging.SdkLogger;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.common.common.managers.PrivacyDelegate;
import com.common.route.privacy.PrivacyBaseProvider;

import v2.ServiceLocator;

/**
 * 隐私协议 SDK Facade Helper — 统一处理 SDK 未引入时的降级策略
 *
 *
 * 降级策略（未引入 SDK 时）：
 * - 默认已同意隐私
 * - 弹窗与储存为空实现
 */
public class PrivacyHelper {

    /**
     * Cached after the first non-null lookup; while lookups return null the field stays null, so
     * getProvider asks ServiceLocator again on every call and a provider registered later is still
     * found.
     */
    private static PrivacyBaseProvider provider;

    public static boolean isPrivacyShown(Context context) {
        SdkLogger.logDebug("COM-PrivacyHelper", "method isShowPrivacy");
        PrivacyBaseProvider p = getProvider();
        return p != null && p.isShowPrivacy(context);
    }

    public static boolean isPrivacyAccepted() {
        // 未引入 SDK 时默认认为隐私政策已同意
        PrivacyBaseProvider p = getProvider();
        return p == null || p.isPrivacyAccepted();
    }

    public static boolean isPrivacyRejected() {
        PrivacyBaseProvider p = getProvider();
        return p != null && p.isPrivacyRejected();
    }

    public static boolean isPrivacyEnabled() {
        return true;
    }

    public static void resetPrivacy() {
    }

    public static void showPrivacyDialog(Context context, PrivacyDelegate callback) {
    }

    public static void showPrivacyDialogInternal(Context context, PrivacyDelegate privacyDelegate) {
    }

    private static PrivacyBaseProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(PrivacyBaseProvider.class);
        }
        return provider;
    }

    @JavascriptInterface
    public static void gotoPrivacyPolicyStatic(Activity context) {
        SdkLogger.logDebug("COM-PrivacyHelper", "method gotoPrivacyPolicyStatic");
        PrivacyBaseProvider p = getProvider();
        if (p != null) {
            p.gotoPrivacyPolicy(context);
        }
    }

    @JavascriptInterface
    public static void gotoTermsServiceStatic(Activity context) {
        SdkLogger.logDebug("COM-PrivacyHelper", "method gotoTermsServiceStatic");
        PrivacyBaseProvider p = getProvider();
        if (p != null) {
            p.gotoTermsService(context);
        }
    }
}
