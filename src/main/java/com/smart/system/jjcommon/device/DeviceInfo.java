/*
 * Keeps process-wide static caches of device values. Each getter computes its value on first use
 * and returns the stored copy afterwards, with a sentinel (-1, "-1", "0", null or empty) marking a
 * value not yet loaded. The IMEI is also kept in SystemCommonPreferences, so its encoded form
 * survives restarts. Screen sizes, channel and operator are not refreshed once loaded.
 */
package com.smart.system.jjcommon.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.smart.system.jjcommon.prefs.SystemCommonPreferences;
import com.smart.system.jjcommon.util.AppIdProvider;
import com.smart.system.jjcommon.util.ChannelIdProvider;
import com.smart.system.jjcommon.util.DeviceUtils2;
import com.smart.system.jjcommon.core.util.ImeiEncoder;
import com.smart.system.jjcommon.util.ImeiUtils;

import java.io.File;

/**
 * 设备信息查询，结果缓存在静态字段中。
 */
public class DeviceInfo {
    private static String channelId = "0";
    private static String cachedOperatorCode = String.valueOf(-1);
    private static long cachedTimestamp = -1L;
    private static int cachedStatusCode = -1;
    private static float cachedDensity = -1;
    private static String cachedGroup = null;
    private static int minScreenSize = -1;
    private static int maxScreenSize = -1;
    private static int cachedLevel = -1;
    private static int cachedMode = -1;
    private static int cachedRotation = -1;
    private static int cachedOrientation = -1;
    private static int cachedCount = -1;
    private static int screenValue;
    private static String buildVersion;
    private static String externalStoragePath = null;
    private static String pendingValue = "";
    private static String imei = null;
    private static String cachedRegion = null;
    private static String cachedProvince = "";
    private static String[] cachedPackages = null;
    private static String cachedKey = null;
    private static String oaid = "";
    private static String cachedX = "";
    private static String cachedY = "";
    private static String cachedZ = "";

    /**
     * Taking the smaller of width and height makes the value independent of rotation: a 1080x2340
     * screen gives 1080 here and 2340 from getMaxScreenSize in either orientation.
     */
    public static int getMinScreenSize(Context context) {
        if (minScreenSize == -1) {
            minScreenSize = Math.min(DeviceUtils2.getScreenWidth(context), DeviceUtils2.getScreenHeight(context));
        }
        return minScreenSize;
    }

    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize == -1) {
            maxScreenSize = Math.max(DeviceUtils2.getScreenWidth(context), DeviceUtils2.getScreenHeight(context));
        }
        return maxScreenSize;
    }

    public static String getChannelId(Context context) {
        if (channelId == "0") {
            channelId = ChannelIdProvider.getChannelId(context);
        }
        return channelId;
    }

    public static String getOperatorCode(Context context) {
        // If DeviceUtils2 itself returns "-1", the value counts as unloaded and is queried again
        // on the next call.
        if (cachedOperatorCode.equals(String.valueOf(-1))) {
            cachedOperatorCode = DeviceUtils2.getOperatorCode(context);
        }
        return cachedOperatorCode;
    }

    public static String getImei(Context context) {
        // Lookup order is memory first, then the stored encoded value, then the device IMEI
        // encoded with ImeiEncoder.
        if (TextUtils.isEmpty(imei)) {
            imei = SystemCommonPreferences.getInstance(context).getEncodedImei();
            if (TextUtils.isEmpty(imei)) {
                String original = ImeiUtils.getImei(context);
                imei = ImeiEncoder.encode(original);
                // When the raw IMEI equals this fixed placeholder string, the encoded value is
                // kept only in memory, so a later process reads the device again.
                if (!"00000000000000".equals(original)) {
                    SystemCommonPreferences.getInstance(context).setEncodedImei(imei);
                }
            }
        }
        return imei;
    }

    /**
     * Falls back to the app id whenever oaid is empty; nothing sets oaid.
     */
    public static String getOaid(Context context) {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return AppIdProvider.getAppId(context);
    }

    public static String getExternalStoragePath() {
        if (DeviceInfo.externalStoragePath == null) {
            String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
            // Adds a trailing separator, so "/storage/emulated/0" becomes "/storage/emulated/0/".
            DeviceInfo.externalStoragePath = externalStoragePath == null ? null : externalStoragePath + File.separator;
        }
        return DeviceInfo.externalStoragePath;
    }

    public static String getBuildVersion() {
        // The built-in default applies only while no non-null value has been set; calling
        // setBuildVersion(null) brings the default back on the next call.
        if (buildVersion == null) {
            buildVersion = "2019100912";
        }
        return buildVersion;
    }

    public static void setBuildVersion(String buildVersion) {
        DeviceInfo.buildVersion = buildVersion;
    }
}
