/*
 * Stores one integer per config entry adId in a private SharedPreferences file as that entry's
 * request count; increaseRequestCount reads the current value and writes it back plus one, and
 * clearCounts wipes the whole file.
 */
package com.smart.system.jjcommon.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.system.jjcommon.config.AdConfigData;

/**
 * 每个配置项当天的请求次数，按配置项的 adId 存储；凌晨闹钟清零。
 */
public class AdCountPreferences {
    private static volatile AdCountPreferences sInstance;
    private final SharedPreferences prefs;

    private AdCountPreferences(Context context) {
        prefs = context.getSharedPreferences("smart_ad_count", Context.MODE_PRIVATE);
    }

    public static AdCountPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdCountPreferences.class) {
                if (sInstance == null) {
                    sInstance = new AdCountPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求次数加一
     */
    public synchronized void increaseRequestCount(AdConfigData config) {
        prefs.edit().putInt(config.adId, getRequestCount(config) + 1).apply();
    }

    public int getRequestCount(AdConfigData config) {
        // An entry that was never requested reads 0.
        return prefs.getInt(config.adId, 0);
    }

    /**
     * 清空所有请求次数
     */
    public void clearCounts() {
        prefs.edit().clear().apply();
    }
}
