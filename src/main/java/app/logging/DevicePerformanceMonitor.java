/*
 * Collects device and app memory figures and sends them as a "performance_info_run" event, doing
 * the work on its own background HandlerThread. Online config read once in the constructor decides
 * whether collection runs and sets the timer period in seconds. When collection is off, no thread
 * or handler is created and both public methods only log. collectOnce posts one immediate report.
 * startTimer posts a delayed message whose handling reports and then re-posts itself, so reports
 * repeat for the life of the process. Each report is labelled either with a running counter or,
 * for scene messages, with the string carried in msg.obj.
 */
package app.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.config.UserAppHelper;
import com.common.common.CommonUtil;

import java.util.HashMap;

public class DevicePerformanceMonitor {

    private String tag = "DevicePerformanceHelper";
    /**
     * Debug.MemoryInfo.getTotalPss is already in kilobytes, so dividing by this gives megabytes.
     * The other sizes are in bytes and use megabyte.
     */
    private int kilobyte = 1024;
    private int megabyte = 1024 * 1024;
    private Handler handler;
    //定义消息
    private static final int REPORT_PERFORMANCE_FIRST = 100;
    private static final int REPORT_PERFORMANCE_TIMER = 101;
    private static final int REPORT_PERFORMANCE_THE_SCENES = 102;
    /**
     * Touched only on the handler thread, so it needs no locking. The post-increment labels the
     * first report "0", the next "1", and so on, shared by one-off and timer reports.
     */
    private int messageCount;
    /**
     * Seconds. It is multiplied by 1000L so the delay is computed as a long: 60 gives 60000 ms.
     */
    private int period;
    private boolean collectEnabled;
    /**
     * Stops repeated startTimer calls from starting parallel chains of timer messages. Nothing in
     * this class sets it back to false.
     */
    private boolean timerRunning;

    private ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DevicePerformanceMonitor instance;


    private DevicePerformanceMonitor() {
        // Any non-zero config value enables collection. A missing value falls back to 0, which
        // disables it.
        collectEnabled = 0 != ConfigParser.getInt(CommonUtil.getOnlineConfigParams("device_performance_collect_enable"), 0);
        period = ConfigParser.getInt(CommonUtil.getOnlineConfigParams("device_performance_collect_period"), 60);
        if (collectEnabled) {
            // The thread is started here and never quit, so it lives as long as the singleton.
            final HandlerThread handlerThread = new HandlerThread(tag);
            handlerThread.start();
            //创建HandlerThread时，HandlerThread是运行在子线程里，当构造此Handler对象的实例时，最终Handler会与子线程的Loop相关联，即消息是在子线程里处理的。
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case REPORT_PERFORMANCE_FIRST:
                            //处理第一次发起的手动采集消息
                            report("" + messageCount++);
                            break;
                        case REPORT_PERFORMANCE_TIMER:
                            // Re-posting after the report means each delay starts when the
                            // previous report finishes, not on a fixed clock.
                            report("" + messageCount++);
                            //处理重复发起的定时采集消息
                            sendEmptyMessageDelayed(REPORT_PERFORMANCE_TIMER, period * 1000L);
                            break;
                        case REPORT_PERFORMANCE_THE_SCENES:
                            // Scene messages must carry a String in obj, or the cast throws on the
                            // handler thread.
                            String scenes = (String) msg.obj;
                            //处理根据不同场景发起的性能打点
                            report(scenes);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    //单例模式
    public static DevicePerformanceMonitor getInstance() {
        // Only the first caller pays for the lock. The constructor reads config and may start a
        // thread, so it must run once.
        if (instance == null) {
            synchronized (DevicePerformanceMonitor.class) {
                if (instance == null) {
                    instance = new DevicePerformanceMonitor();
                }
            }
        }

        return instance;
    }

    private Debug.MemoryInfo getDebugMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


    private void report(String scenes) {
        HashMap<String, Object> perflog = new HashMap<>();

        // Needs UserAppHelper.getApplication to be set, because the system memory figures come
        // through its ActivityManager.
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(UserAppHelper.getApplication());
        Debug.MemoryInfo debugMemoryInfo = getDebugMemoryInfo();
        long maxHeap = Runtime.getRuntime().maxMemory();
        // Used heap is what the runtime has reserved minus its free part, in bytes. For example,
        // 200 MB reserved with 40 MB free is 160 MB used.
        long usedHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        // Divides bytes into whole megabytes with truncation, so 3.9 GB of total memory reports as
        // 3993.
        perflog.put("device_memory_size", (int) (memoryInfo.totalMem / megabyte));
        perflog.put("device_avail_memory_size", (int) (memoryInfo.availMem / megabyte));
        perflog.put("device_low_memory", memoryInfo.lowMemory);
        perflog.put("app_memory_pss_size", debugMemoryInfo.getTotalPss() / kilobyte);
        perflog.put("app_heap_use_size", (int) (usedHeap / megabyte));
        perflog.put("app_max_heap_size", (int) (maxHeap / megabyte));
        perflog.put("app_native_use_size", (int) (Debug.getNativeHeapAllocatedSize() / megabyte));
        //已用堆内存达到最大堆内存的85%视为触顶
        perflog.put("is_memoey_touch_top", (float) usedHeap / maxHeap >= 0.85f);
        perflog.put("scenes", scenes);
        SdkLogger.logDebug(tag, "reportDevicePerformance = " + perflog);
        EventSender.send("performance_info_run", perflog);
    }

    /**
     * 手动发起一次性能采集上报
     */
    public void collectOnce() {
        SdkLogger.logDebug(tag, "memoryInfoCollectEnable = " + collectEnabled);
        // The handler exists only when collection is enabled, so this check is what keeps the call
        // off a null handler.
        if (collectEnabled) {
            handler.sendEmptyMessage(REPORT_PERFORMANCE_FIRST);
        }
    }

    /**
     * 开启定时采集，按配置的周期重复上报
     */
    public void startTimer() {
        SdkLogger.logDebug(tag, "memoryInfoCollectEnable = " + collectEnabled + ",devicePerformanceCollectPeriod = " + period + ",isTimerRunning = " + timerRunning);
        if (collectEnabled && !timerRunning) {
            timerRunning = true;
            // The first timer report arrives after one full period, not at once; collectOnce gives
            // an immediate report.
            handler.sendEmptyMessageDelayed(REPORT_PERFORMANCE_TIMER, period * 1000L);
        }
    }
}
