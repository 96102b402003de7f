/*
 * Typed app-type constant; the private constructor makes C_GAME_APP the only instance.
 */
package com.common.common;

/**
 * 应用类型
 */
public class AppType {
    public static final AppType C_GAME_APP = new AppType("c_game_app");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }
}
