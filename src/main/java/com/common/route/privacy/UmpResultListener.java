package com.common.route.privacy;

/**
 * 用户对GDPR弹窗的每次回答
 */
public interface UmpResultListener {
    /**
     * @param consentState 1 已同意，0 已拒绝
     */
    void onResult(int consentState);
}
