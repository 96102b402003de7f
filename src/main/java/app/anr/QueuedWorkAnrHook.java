/*
 * Uses reflection to replace the static finisher queue inside android.app.QueuedWork with a proxy
 * built around the current queue. The field it replaces depends on the API level. Any reflection
 * failure is caught and printed, and the field keeps its old value.
 */
package app.anr;

import app.logging.SdkLogger;

import android.os.Build;

import com.common.common.anr.ConcurrentLinkedQueueProxy;
import com.common.common.anr.LinkedListProxy;
import com.common.common.utils.ReflectUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通过反射替换 QueuedWork 的 finisher 队列，
 * 避免 SharedPreferences 的 apply 在页面 pause 时卡住主线程
 */
public class QueuedWorkAnrHook {

  /**
   * 启用QueuedWork反射代理来监控和处理SharedPreferences操作
   * 该方法通过反射替换Android系统的QueuedWork队列实现
   */
  public static void hookQueuedWork() {
    try {
      SdkLogger.logDebug("HookQueuedWorkANR", "hook start");
      ReflectUtils queuedWork =
          ReflectUtils.on("android.app.QueuedWork");
      // Below API 26 the finishers are held in a ConcurrentLinkedQueue named
      // sPendingWorkFinishers; from API 26 on they are a LinkedList named sFinishers, so the cast
      // and the proxy type must match each branch.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        // 8.0以下替换sPendingWorkFinishers
        ConcurrentLinkedQueue<Runnable> sPendingWorkFinishers =
            (ConcurrentLinkedQueue<Runnable>) queuedWork
                .field("sPendingWorkFinishers").get();
        // The current queue object is read first and handed to the proxy constructor before the
        // field is overwritten.
        queuedWork
            .set("sPendingWorkFinishers",
                new ConcurrentLinkedQueueProxy<>(
                    sPendingWorkFinishers));

      } else {
        // 8.0及以上替换sFinishers
        LinkedList<Runnable> sFinishers =
            (LinkedList<Runnable>) queuedWork
                .field("sFinishers").get();
        queuedWork
            .set("sFinishers",
                new LinkedListProxy<>(sFinishers));

      }

      SdkLogger.logDebug("HookQueuedWorkANR", "hook finish");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
