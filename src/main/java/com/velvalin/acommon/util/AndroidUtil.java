/*
 * Reads facts about this app and the device it runs on through the package manager, system
 * services and Build fields. getPackageInfo feeds both version getters, and getDeviceInfo gathers
 * the build fields, app label, version name, channel, IMEIs, Wi-Fi name and device name into one
 * DeviceInfo. Lookups the system cannot answer mostly come back as null instead of an exception.
 */
package com.velvalin.acommon.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * What the app reads about itself and the device it runs on.
 */
public final class AndroidUtil {

    /**
     * The manifest meta-data that names the distribution channel.
     */
    public static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    private AndroidUtil() {
    }

    /**
     * The package manager looks up this app's own package name; null when it cannot be found, and
     * both version getters test for that null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int turned into text, e.g. 12 gives "12"; null when the package info
        // is missing.
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getChannelNumber(Context context) {
        try {
            // The GET_META_DATA flag makes the manager fill info.metaData; with no meta-data block
            // in the manifest it is still null, and null is returned.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(CHANNEL_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                // The entry is matched by this process's pid, and the first match is returned.
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getExternalSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Values the device will not give (no permission, no SIM, no Wi-Fi) stay null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static DeviceInfo getDeviceInfo(Context context) {
        String imei1 = null;
        String imei2 = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 each SIM slot's IMEI is read by index 0 and 1; older versions have only
            // getDeviceId, so imei2 stays null there. If getImei(0) throws, both stay null; if
            // only getImei(1) throws, imei1 is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei1 = telephony.getImei(0);
                imei2 = telephony.getImei(1);
            } else {
                imei1 = telephony.getDeviceId();
            }
        } catch (RuntimeException e) {
            // SecurityException without READ_PHONE_STATE, or no such slot.
        }
        // Stays null when the Wi-Fi service or its connection info is missing.
        String wifiName = null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo connection = wifi.getConnectionInfo();
            wifiName = connection == null ? null : connection.getSSID();
        }
        // The DEVICE_NAME setting exists from API 25; below that, or when it is unset, the
        // constructor call falls back to Build.MODEL.
        String phoneName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) : null;
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Arguments go in DeviceInfo's field order, since the generated all-args constructor takes
        // the fields in declaration order.
        return new DeviceInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE,
                appName == null ? null : appName.toString(), getAppVersionName(context), getChannelNumber(context),
                imei1, imei2, wifiName, phoneName == null ? Build.MODEL : phoneName);
    }

    /**
     * Lombok generates getters, setters, equals, hashCode and toString; reordering the ten fields
     * reorders the constructor that getDeviceInfo calls.
     */
    @Data
    @AllArgsConstructor
    public static class DeviceInfo {
        private String brand;
        private String model;
        private String release;
        private String appName;
        private String appVersion;
        private String appChannel;
        private String imei1;
        private String imei2;
        private String wifiName;
        private String phoneName;
    }
}
