/*
 * A lazily created singleton that forwards each fetch to AppUtils.fetchData. It logs the failure
 * or success result and relays it to the caller's callback. It adds no threading of its own, so
 * the callback runs on whatever thread AppUtils reports on.
 */
package app.util;

import app.logging.SdkLogger;

/**
 * 异步数据获取工具类
 * 提供基于回调的异步数据加载能力
 */
public class AsyncFetcher {

  private static volatile AsyncFetcher instance;
  public static String TAG = "";

  private AsyncFetcher() {
  }

  /**
   * 回调接口
   * 用于返回异步操作结果
   */
  public interface Callback {

    /**
     * 请求失败回调
     *
     * @param failMsg 失败原因
     */
    void onFail(String failMsg);

    /**
     * 请求成功回调
     *
     * @param result 返回的数据
     */
    void onSuccess(String result);
  }

  /**
   * 获取单例实例
   */
  public static AsyncFetcher getInstance() {
    // Double-checked locking: the volatile instance field lets other threads see the fully built
    // object once it is assigned.
    if (instance == null) {
      synchronized (AsyncFetcher.class) {
        if (instance == null) {
          instance = new AsyncFetcher();
        }
      }
    }
    return instance;
  }

  /**
   * 启动异步数据获取
   *
   * @param callback 结果回调接口
   */
  public void fetch(final Callback callback) {
    // callback must be non-null, because each result is passed to it without a check.
    com.common.common.utils.AppUtils.fetchData(new com.common.common.utils.AppUtils.ResultCallback() {
      @Override
      public void onFail(String failMsg) {
        SdkLogger.logDebug(TAG, ("" + failMsg));
        callback.onFail(failMsg);
      }

      @Override
      public void onSuccess(String data) {
        SdkLogger.logDebug(TAG, ("" + data));
        callback.onSuccess(data);
      }
    });
  }

}
