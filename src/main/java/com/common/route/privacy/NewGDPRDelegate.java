package com.common.route.privacy;

/**
 * GDPR弹窗结果
 */
public interface NewGDPRDelegate {
    /**
     * @param consentState   1 已同意，0 已拒绝或无法询问，-1 无需询问
     * @param personalAds    1 允许个性化广告，0 不允许
     * @param msg            错误信息
     */
    void onComplete(int consentState, int personalAds, String msg);
}
