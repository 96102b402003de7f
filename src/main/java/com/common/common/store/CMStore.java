/*
 * Initializes the store module by logging the package name and debug flag through the given
 * environment; context and env must be non-null.
 */
package com.common.common.store;

import android.content.Context;

import env.StoreEnvironment;

/**
 * 存储模块入口，以运行环境初始化
 */
public class CMStore {

    public static void init(Context context, StoreEnvironment env) {
        env.log("COM-CMStore", "init, package = " + context.getPackageName() + ", debug = " + env.isDebug());
    }
}
