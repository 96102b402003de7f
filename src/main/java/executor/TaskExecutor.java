/*
 * Provides a shared cached thread pool, created lazily, and optional periodic thread sampling.
 * Each startMonitor call decides from a percentage rate whether to sample; if so, a daemon thread
 * sends the listener thread counts and pool activity at once and then every 60 seconds. Both entry
 * points synchronize on the class, so only one pool and at most one sampler exist at a time.
 */
package executor;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sampling.ThreadInfoListener;

/**
 * 公共线程池与线程采样
 */
public class TaskExecutor {
    private static final long SAMPLING_PERIOD_SECONDS = 60;
    private static ThreadPoolExecutor executor;
    private static ScheduledExecutorService sampler;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor, whose
            // counts sample needs.
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * 按采样率（0-100）决定本次启动是否采样线程信息
     */
    public static synchronized void startMonitor(boolean debug, String samplingRate, ThreadInfoListener listener) {
        int rate;
        try {
            // A null, blank or non-numeric rate becomes 0 and never samples; rate 25 samples when
            // nextInt gives 0-24, about one call in four, and 100 or more always samples.
            rate = Integer.parseInt(samplingRate.trim());
        } catch (RuntimeException e) {
            rate = 0;
        }
        boolean sampled = new Random().nextInt(100) < rate;
        if (debug) {
            listener.log("COM-TaskExecutor", "samplingRate = " + rate + ", sampled = " + sampled);
        }
        // The old sampler is stopped before deciding, so repeated calls never leave two running
        // and an unsampled call also ends the previous one.
        if (sampler != null) {
            sampler.shutdownNow();
            sampler = null;
        }
        if (!sampled) {
            return;
        }
        sampler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "thread-sampler");
            // Daemon so the sampler thread does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        sampler.scheduleAtFixedRate(() -> listener.onThreadInfo(sample()), 0, SAMPLING_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private static HashMap<String, Object> sample() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        int daemons = 0;
        for (Thread thread : threads.keySet()) {
            if (thread.isDaemon()) {
                daemons++;
            }
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("thread_count", threads.size());
        info.put("daemon_count", daemons);
        // Calling getExecutor here creates the pool if nothing has used it yet.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getExecutor();
        info.put("pool_active", pool.getActiveCount());
        info.put("pool_size", pool.getPoolSize());
        return info;
    }
}
