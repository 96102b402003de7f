// Stand-in for SafeDK's logger (an outside SDK that is not available here).
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
