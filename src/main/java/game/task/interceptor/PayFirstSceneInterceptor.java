/*
 * Tells the pay manager that the game's first scene has loaded, using the top MainGameAct when its
 * activity exists and is not finishing, and otherwise only logs. The chain continues immediately
 * either way.
 */
package game.task.interceptor;

import app.logging.SdkLogger;

import com.common.ad.PayManagerTemplate;
import com.common.game.MainGameAct;

import task.Interceptor;

import lifecycle.ActivityTracker;

/**
 * 游戏第一帧加载后通知支付
 */
public class PayFirstSceneInterceptor implements Interceptor {
    @Override
    public void intercept(Callback callback) {
        //  支付 游戏第一帧加载
        MainGameAct act = (MainGameAct) ActivityTracker.getInstance().getTopActivity();
        if (act != null && act.getAct() != null && !act.getAct().isFinishing()) {
            PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(act.getAct());
            SdkLogger.logDebug("GameTask-PayGameFirstSceneInterceptor", "游戏第一帧调用，通知支付");
        } else {
            SdkLogger.logDebug("GameTask-PayGameFirstSceneInterceptor", "支付第一帧前置条件不满足,结果直接回调");
        }
        callback.onFinish();
    }
}
