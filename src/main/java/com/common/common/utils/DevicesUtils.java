/*
 * Collects device facts: a root and test-build check, identifiers based on ANDROID_ID, the serial,
 * Build names and the active network type. getDeviceFlag reads the ID through UserAppHelper's
 * application and gets "" when that is null.
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.config.UserAppHelper;

/**
 * 设备信息
 */
@SuppressWarnings("deprecation")
public class DevicesUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    /**
     * 设备检测：非测试签名系统且没有root
     */
    public static boolean isDeviceCheckPassed() {
        // Test-keys builds fail the check; a null TAGS counts as not test-keys.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return false;
        }
        // The check fails if even one of these paths exists.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设备ID：ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context ctx) {
        String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceSerial(Context ctx) {
        try {
            // Build.getSerial needs phone-state permission; without it the SecurityException falls
            // back to the deprecated Build.SERIAL field.
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 设备标识，hashed为true时返回设备ID的MD5
     */
    public static String getDeviceFlag(boolean hashed) {
        String id = getDeviceId(UserAppHelper.getApplication());
        // Unhashed requests return the ID as it is, and an empty ID stays empty instead of being
        // hashed.
        if (!hashed || id.isEmpty()) {
            return id;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive and %032x pads with leading zeros, so a hashed
            // flag is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 cannot be computed, the raw ID is returned.
            return id;
        }
    }

    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Any transport other than Wi-Fi or mobile reports OTHER.
                return "OTHER";
        }
    }
}
