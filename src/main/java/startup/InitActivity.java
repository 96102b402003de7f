/*
 * Runs the startup steps in onCreate and then calls exactly one of the two abstract callbacks,
 * which subclasses implement.
 */
package startup;

import android.app.Activity;
import android.os.Bundle;

import app.config.UserAppHelper;
import app.logging.SdkLogger;

/**
 * 启动页基类：执行启动步骤，成功回调initSuccess，失败或启动任务未完成回调initFail
 */
public abstract class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper helper = UserAppHelper.getInstance();
        boolean success;
        // The steps run in this order; a RuntimeException in any of them skips the rest and leads
        // to initFail.
        try {
            helper.attachContext(this);
            helper.restoreAppInfo();
            helper.notifyListeners();
            UserAppHelper.setStarted();
            // Success also needs every startup task finished, so initFail can run without an
            // exception.
            success = helper.isAllTasksDone();
        } catch (RuntimeException e) {
            SdkLogger.logError("COM-InitActivity", "launch failed: " + e);
            success = false;
        }
        if (success) {
            initSuccess();
        } else {
            initFail();
        }
    }

    public abstract void initSuccess();

    public abstract void initFail();
}
