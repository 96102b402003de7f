/*
 * Continues a startup task chain after showing the real-name certification screen, unless
 * CERTIFICATION_BY_GAME is set. The top activity must be a MainGameAct or the cast throws, and the
 * screen appears only when its activity exists and is not finishing. The chain continues without
 * waiting for the outcome.
 */
package game.task.interceptor;

import helper.CertificationHelper;

import app.config.PayConstantReader;
import app.logging.SdkLogger;

import com.common.game.MainGameAct;

import task.Interceptor;

import lifecycle.ActivityTracker;

/**
 * 实名统一显示入口
 */
public class CertificationCheckInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        if (PayConstantReader.readConfigBoolean("CERTIFICATION_BY_GAME", false)) {
            SdkLogger.logDebug("GameTask-CertificationCheckInterceptor", "游戏自主控制显示实名时机，任务结果直接回调");
            callback.onFinish();
            return;
        }

        MainGameAct act = (MainGameAct) ActivityTracker.getInstance().getTopActivity();
        if (act != null && act.getAct() != null && !act.getAct().isFinishing()) {
            CertificationHelper.showCertification(act.getAct());
            SdkLogger.logDebug("GameTask-CertificationCheckInterceptor", "");
        } else {
            SdkLogger.logDebug("GameTask-CertificationCheckInterceptor", "");
        }
        callback.onFinish();
    }
}
