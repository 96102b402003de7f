/*
 * Shows the force-update check on the top MainGameAct and holds the chain until the upgrade dialog
 * callback fires, ignoring the value it reports. Without an activity the chain continues at once;
 * a finishing activity is not ruled out here.
 */
package game.task.interceptor;

import helper.ForceUpdateHelper;

import app.logging.SdkLogger;

import com.common.game.MainGameAct;
import com.common.route.upgrade.IUpgradeCallBack;

import task.Interceptor;

import lifecycle.ActivityTracker;

/**
 * 强制升级入口
 */
public class ForceUpdateInterceptor implements Interceptor {
    @Override
    public void intercept(Callback callback) {
        MainGameAct act = (MainGameAct) ActivityTracker.getInstance().getTopActivity();
        if (act != null && act.getAct() != null) {
            ForceUpdateHelper.showForceUpdate(act.getAct(), new IUpgradeCallBack() {
                @Override
                public void showDialogCallback(int i) {
                    callback.onFinish();
                }
            });
        } else {
            SdkLogger.logDebug("GameTask-ForceUpdateCheckInterceptor", "");
            callback.onFinish();
        }
    }
}
