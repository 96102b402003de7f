/*
 * Host callbacks the store module uses for its context, debug flag and logging.
 */
package env;

import android.content.Context;

/**
 * 存储模块运行环境
 */
public interface StoreEnvironment {
    Context getContext();

    boolean isDebug();

    void log(String tag, String msg);
}
