// Stand-in for the support library's MultiDex (not served by the registries here). From API 21 on
// the runtime loads every dex file of the app itself, so there is nothing left to install.
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    public static void install(Context context) {
        Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
    }
}
