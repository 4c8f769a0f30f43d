/*
 * Computes the timestamp of the next day boundary.
 */
package com.smart.system.jjcommon.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * The next 00:00:00.000 in the default time zone, in milliseconds.
     */
    public static long getNextMidnightMillis() {
        Calendar calendar = Calendar.getInstance();
        // Moving a day ahead before zeroing the time means 23:30 gives 00:00 of the next day, and
        // exactly 00:00 gives the midnight a full day later.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
