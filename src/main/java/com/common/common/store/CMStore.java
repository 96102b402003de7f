package com.common.common.store;

import android.content.Context;

import env.StoreEnvironment;

/**
 * 存储模块入口，保存运行环境
 */
public class CMStore {
    private static StoreEnvironment environment;

    public static void init(Context context, StoreEnvironment env) {
        environment = env;
        env.log("COM-CMStore", "init, package = " + context.getPackageName() + ", debug = " + env.isDebug());
    }
}
