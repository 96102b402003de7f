// Stand-in for the network library's request hook (the library is not available here).
package com.android.volley;

public interface RequestIntercepter {
    boolean isRequestOnIntercept(String url, String tag);

    void networkOnStart(String tag, String url, String requestId);

    void networkOnSuccess(String tag, String url, int durationMs, String requestId);

    void networkOnFail(String tag, String url, String error, int durationMs, String requestId);

    void networkOnTimeoutFail(String tag, String url, String error, int durationMs, String requestId);

    void networkOnCodeFail(String tag, String url, String code, String msg, int durationMs, String requestId);

    boolean isNetworkReachable();
}
