/*
 * Converts epoch milliseconds into a count of whole local days.
 */
package com.smart.game.util;

import java.util.TimeZone;

/**
 * 以天为单位的时间（从1970-01-01起按本地时区计算的天数）
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static long getCurrentDays() {
        return getDays(System.currentTimeMillis());
    }

    public static long getDays(long timeMillis) {
        // Adding the zone offset before dividing makes the day boundary fall at local midnight;
        // e.g. with a +8h offset, 20:00 UTC already counts as the next day.
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / DAY_MILLIS;
    }
}
