/*
 * Public facade for online config reads and event reporting; each event method builds a property
 * map and calls EventSender.send directly, without FlagChecker's debug echo.
 */
package com.common.common;

import android.app.Application;

import java.util.HashMap;

import app.logging.EventSender;
import config.ConfigStore;

/**
 * SDK对外的通用接口：在线参数与事件统计
 */
public class CommonApi {

    public static String getOnlineConfigParams(String key) {
        return ConfigStore.getString(key);
    }

    public static void reportError(Application app, String msg) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("msg", msg);
        // A null app still records the error, with an empty package name.
        properties.put("pkg", app == null ? "" : app.getPackageName());
        EventSender.send("app_error", properties);
    }

    public static void onEvent(String eventId, String label) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("label", label);
        EventSender.send(eventId, properties);
    }

    public static void onNewEvent(String eventId) {
        // The property map is empty, so the event carries only its name and time.
        EventSender.send(eventId, new HashMap<>());
    }
}
