// Stand-in for SafeDK's instrumentation bridge (an outside SDK that is not available here):
// it only logs that the hook ran for the application.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application app) {
        Log.d("SafeDK", "appClassOnCreateBefore " + app.getClass().getName());
    }
}
