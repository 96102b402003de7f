/*
 * Answers GDPR questions by looking up a GDPRProvider from ServiceLocator on each call and
 * forwarding to it. Without a provider each query returns a fixed fallback. The engagement check
 * and the EEA-or-unknown check give false. Personal ads, data collection in the EEA and UMP use
 * give true, and the state code is 0. The two show methods then complete a non-null delegate at
 * once with onComplete(-1, 1, "") so callers waiting on it continue, while init and setUmpListener
 * do nothing.
 */
package app.privacy;

import android.content.Context;

import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import v2.ServiceLocator;

/**
 * GDPR SDK Facade Helper — 统一处理 SDK 未引入时的降级策略
 *
 *
 * 降级策略（未引入 GDPR SDK 时）：
 * - 默认未合规、允许个性化广告、允许收集数据
 */
public class GdprHelper {

    public static boolean isGdprSatisfied() {
        // Not cached, so a provider registered after an earlier call is used at once.
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider != null && provider.isSatisfiedGDPREngagement();
    }

    public static boolean isPersonalAdsAllowed(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider == null || provider.isAllowShowPersonalAds(context);
    }

    public static boolean canCollectDataInEea(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider == null || provider.canCollectDataInEEA(context);
    }

    public static int getGdprState(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider == null ? 0 : provider.getGDPRStateCode(context);
    }

    public static boolean isInEeaOrUnknown() {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider != null && provider.locationInEeaOrUnknown();
    }

    public static boolean isUmpEnabled() {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        return provider == null || provider.isUseUmp();
    }

    public static void showGdprInLauncher(Context context, NewGDPRDelegate delegate) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // The dialog is skipped and a non-null delegate is completed immediately; a null delegate
        // is simply not called.
        if (provider == null) {
            if (delegate != null) {
                delegate.onComplete(-1, 1, "");
            }
            return;
        }
        provider.showGDPRInLauncher(context, delegate);
    }

    public static void initGdpr(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider != null) {
            provider.init(context);
        }
    }

    public static void setUmpListener(UmpResultListener listener) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider != null) {
            provider.setUmpResultListener(listener);
        }
    }

    public static void showGdprInApp(Context context, int source, String adType, NewGDPRDelegate delegate) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // Same fallback as showGdprInLauncher; source and adType reach only the provider.
        if (provider == null) {
            if (delegate != null) {
                delegate.onComplete(-1, 1, "");
            }
            return;
        }
        provider.showGDPRInApp(context, source, adType, delegate);
    }
}
