/*
 * Takes one device performance sample, starts the monitor's timer, then lets the chain continue at
 * once.
 */
package game.task.interceptor;

import app.logging.DevicePerformanceMonitor;

import task.Interceptor;

/**
 * 设备性能检测拦截器
 */
public class DevicePerformanceInterceptor implements Interceptor {

    private String tag = "GameTask-DevicePerformanceInterceptor";

    @Override
    public void intercept(Callback callback) {
        DevicePerformanceMonitor.getInstance().collectOnce();
        DevicePerformanceMonitor.getInstance().startTimer();
        callback.onFinish();
    }
}
