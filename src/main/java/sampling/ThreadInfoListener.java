/*
 * Receives TaskExecutor's periodic thread samples and its debug log lines.
 */
package sampling;

import java.util.HashMap;

/**
 * 线程采样结果监听
 */
public interface ThreadInfoListener {
    void onThreadInfo(HashMap<String, Object> info);

    void log(String tag, String msg);
}
