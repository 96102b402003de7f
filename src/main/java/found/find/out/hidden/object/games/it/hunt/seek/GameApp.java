/*
 * Application subclass of the shared Cocos H5 GameApp. attachBaseContext installs MultiDex right
 * after the base context is set. onCreate runs the SafeDK hook first, then reaches the parent
 * onCreate through the static safedkOnCreate and the private superOnCreate wrapper.
 */
package found.find.out.hidden.object.games.it.hunt.seek;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApp extends com.common.game.cocosh5.GameApp {
    public static void safedkOnCreate(GameApp app) {
        app.superOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // SafeDK hook runs before the application's own onCreate
        Logger.d("SafeDK|SafeDK: App> Lfound/find/out/hidden/object/games/it/hunt/seek/GameApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
