/*
 * Forwards each analytics event to the EventSender queue, echoing it to the debug log first when
 * setLogEnabled(true) has been called.
 */
package analytics;

import java.util.HashMap;

import app.logging.EventSender;
import app.logging.SdkLogger;

/**
 * 统计事件入口
 */
public class FlagChecker {
    private static boolean logEnabled;

    public static void trackEvent(String name, HashMap<String, Object> properties) {
        // Output also needs SdkLogger's own flag, because logDebug checks it again.
        if (logEnabled) {
            SdkLogger.logDebug("COM-FlagChecker", "trackEvent " + name + " " + properties);
        }
        EventSender.send(name, properties);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
