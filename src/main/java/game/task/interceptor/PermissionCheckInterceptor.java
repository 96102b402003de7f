/*
 * Requests permissions on the top MainGameAct and continues the chain only from onGranted, so the
 * next step waits for that callback. With no activity the chain continues at once. The top
 * activity must be a MainGameAct or the cast throws.
 */
package game.task.interceptor;

import app.logging.SdkLogger;

import com.common.game.MainGameAct;

import permission.PermissionCallback;
import permission.PermissionHelper;

import task.Interceptor;

import lifecycle.ActivityTracker;

/**
 * 权限检查任务
 */
public class PermissionCheckInterceptor implements Interceptor {

    @Override
    public void intercept(Callback callback) {
        MainGameAct act = (MainGameAct) ActivityTracker.getInstance().getTopActivity();
        if (act != null && act.getAct() != null) {
            PermissionHelper.request(act.getAct(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    SdkLogger.logDebug("GameTask-PermissionCheckInterceptor", "");
                    callback.onFinish();
                }
            });
        } else {
            SdkLogger.logDebug("GameTask-PermissionCheckInterceptor", "");
            callback.onFinish();
        }
    }
}
