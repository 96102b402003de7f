/*
 * Contract for a GDPR consent provider: region checks, consent state queries, and in-app or
 * launcher dialogs whose results come back through NewGDPRDelegate or a registered
 * UmpResultListener.
 */
package com.common.route.privacy;

import android.content.Context;

/**
 * GDPR服务接口
 */
public interface GDPRProvider {
    boolean canCollectDataInEEA(Context context);

    boolean canUsePrivacyDataInEEA(Context context);

    int getGDPRStateCode(Context context);

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    void init(Context context);

    boolean isAllowShowPersonalAds(Context context);

    boolean isAlreadyAgreedGDPR();

    boolean locationInEeaOrUnknown();

    void showGDPRInApp(Context context, int gdprAuthorityState, String policyURL, NewGDPRDelegate delegate);

    void showGDPRInLauncher(Context context, NewGDPRDelegate delegate);

    boolean isUseUmp();

    void setUmpResultListener(UmpResultListener listener);
}
