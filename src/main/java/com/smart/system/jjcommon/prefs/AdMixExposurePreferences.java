/*
 * Keeps per (partner, partnerAdId) counters and last exposure times in one SharedPreferences file,
 * with keys built as prefix_partner_partnerAdId, plus a last clear time. isSameDay compares
 * calendar days so a caller can decide whether a new day has begun. clear removes every key,
 * last_clear_time included, so the clear time has to be stored again afterwards.
 */
package com.smart.system.jjcommon.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 混排次数与最近曝光时间，按 (partner, partnerAdId) 存储；每天第一次使用时清空。
 */
public class AdMixExposurePreferences {
    private static volatile AdMixExposurePreferences sInstance;
    private final SharedPreferences prefs;

    private AdMixExposurePreferences(Context context) {
        prefs = context.getSharedPreferences("smart_ad_mix_exposure", Context.MODE_PRIVATE);
    }

    public static AdMixExposurePreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdMixExposurePreferences.class) {
                if (sInstance == null) {
                    sInstance = new AdMixExposurePreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public synchronized void increaseMixCount(String partner, String partnerAdId) {
        // The key is "mix_" + partner + "_" + partnerAdId; e.g. partner p and id 1 give mix_p_1,
        // whose value is read and written back plus one.
        prefs.edit().putInt("mix_" + partner + "_" + partnerAdId, getMixCount(partner, partnerAdId) + 1).apply();
    }

    public int getMixCount(String partner, String partnerAdId) {
        return prefs.getInt("mix_" + partner + "_" + partnerAdId, 0);
    }

    /**
     * 记录当前时间为最近曝光时间
     */
    public void recordExposureDate(String partner, String partnerAdId) {
        prefs.edit().putLong("exposure_" + partner + "_" + partnerAdId, System.currentTimeMillis()).apply();
    }

    /**
     * 最近曝光时间（毫秒），没有曝光过时为 0
     */
    public long getExposureDate(String partner, String partnerAdId) {
        return prefs.getLong("exposure_" + partner + "_" + partnerAdId, 0L);
    }

    public long getLastClearTime() {
        return prefs.getLong("last_clear_time", 0L);
    }

    public void setLastClearTime(long time) {
        prefs.edit().putLong("last_clear_time", time).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Whether both times fall on the same calendar day in the given time zone.
     */
    public static boolean isSameDay(long time1, long time2, TimeZone timeZone) {
        // Both instants are placed in calendars of the same zone and compared by year and day of
        // year; e.g. 23:30 and 00:30 one hour later count as different days.
        Calendar c1 = Calendar.getInstance(timeZone);
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance(timeZone);
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
