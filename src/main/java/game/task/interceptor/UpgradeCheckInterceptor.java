/*
 * Runs the upgrade check and continues the chain from its dialog callback. When that reports type
 * 1 and the callback is ChainAware, a fresh UpgradeCheckInterceptor is set as the next step, so
 * the check runs again after this one finishes.
 */
package game.task.interceptor;

import helper.StatisticsReporter;

import app.logging.SdkLogger;

import com.common.route.upgrade.IUpgradeCallBack;

import task.Interceptor;

import chain.ChainAware;

/**
 * 游戏启动升级检测拦截器
 */
public class UpgradeCheckInterceptor implements Interceptor {

    private String name = "";

    @Override
    public void intercept(Callback callback) {
        StatisticsReporter.checkUpgrade(new IUpgradeCallBack() {
            @Override
            public void showDialogCallback(int type) {
                SdkLogger.logDebug(name, "");
                if (type == 1) {
                    SdkLogger.logDebug(name, "");
                    if (callback instanceof ChainAware) {
                        ((ChainAware) callback).setNext(new UpgradeCheckInterceptor());
                    }
                }
                callback.onFinish();
            }
        });
    }
}
