/*
 * Turns an event id and string values into a CommonEventLog record and hands it to the single
 * LoggerThread, which stores it and later uploads it. Every logging entry point narrows down to
 * logEventWithTime. Each record or upload request first calls initLogger, so no separate init call
 * is needed. If the context is null at that point, the logger stays unset and the request is only
 * logged and dropped.
 */
package com.smart.system.jjcommon.stats.logger;

import android.content.Context;

import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.eventlog.CommonEventLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerFacade {
    /**
     * Set once from the application context; LoggerThread.getInstance returns the same thread to
     * every caller.
     */
    private static volatile LoggerThread loggerThread = null;

    public static void initLogger(Context context) {
        if (loggerThread == null && context != null) {
            loggerThread = LoggerThread.getInstance(resolveAppContext(context));
        }
    }

    private static void recordEvent(Context context, CommonEventLog commonEventLog) {
        initLogger(context);
        if (loggerThread == null) {
            AdLog.warn("HKAgent", "onEvent mLog IS NULL!!");
            return;
        }
        loggerThread.enqueueEvent(commonEventLog);
    }

    private static Context resolveAppContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            if (app != null) {
                return app;
            }
        }
        return context;
    }

    public static void logEvent(Context context, int eventId, List<String> values) {
        logEventWithArray(context, eventId, values, null);
    }

    public static void logEventWithArray(Context context, int eventId, List<String> values, JSONArray arr) {
        logEventWithTime(context, eventId, -1, values, arr);
    }

    /**
     * A negative time, such as the -1 passed by logEventWithArray, is replaced by the current
     * millis. Null values or arr become an empty object or array, never null.
     */
    public static void logEventWithTime(Context context, int eventId, long time, List<String> values, JSONArray arr) {
        JSONObject v = new JSONObject();
        JSONArray a = new JSONArray();
        if (values != null) {
            v = parseValueToJo(values);
        }
        if (arr != null) {
            a = arr;
        }
        String timeValue = time < 0 ? String.valueOf(System.currentTimeMillis()) : String.valueOf(time);
        recordEvent(context, new CommonEventLog(eventId, timeValue, v, a));
    }

    /**
     * Keys are 1-based by position, so ["a","b"] becomes {"v1":"a","v2":"b"}. A JSON error stops
     * the loop and keeps the keys already put.
     */
    private static JSONObject parseValueToJo(List<String> valueList) {
        JSONObject jo = new JSONObject();
        try {
            int count = valueList.size();
            for (int i = 0; i < count; i++) {
                jo.put("v" + (i + 1), valueList.get(i));
            }
        } catch (JSONException e) {
            AdLog.info("HKAgent", "parseValueListToJs err:" + e);
        }
        return jo;
    }

    public static void uploadAllLogs(Context context) {
        initLogger(context);
        if (loggerThread == null) {
            AdLog.warn("HKAgent", "uploadAllLog mLog IS NULL!!");
            return;
        }
        loggerThread.requestUploadAll();
    }
}
