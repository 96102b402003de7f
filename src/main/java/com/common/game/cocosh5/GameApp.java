/*
 * Application base class that starts the SDK by passing itself to UserAppHelper.initialize during
 * onCreate.
 */
package com.common.game.cocosh5;

import android.app.Application;

import app.config.UserAppHelper;

/**
 * 游戏Application基类，启动SDK
 */
public class GameApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UserAppHelper.getInstance().initialize(this);
    }
}
