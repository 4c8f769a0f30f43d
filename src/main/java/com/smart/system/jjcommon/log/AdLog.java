/*
 * Logging wrapper around android.util.Log that writes every message under the shared sTag,
 * prefixed with the caller's tag; d and log are aliases of debug, and the error overloads take a
 * message, an exception, or both.
 */
package com.smart.system.jjcommon.log;

import android.util.Log;

/**
 * The SDK's logger: every line goes to logcat under one tag (set by setTag), prefixed with the
 * caller's own tag.
 */
public class AdLog {
    /**
     * Shared by all callers; setTag changes it for every line logged afterwards.
     */
    private static String sTag = "AdLog";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(sTag, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(sTag, tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }

    public static void error(String tag, Exception e) {
        Log.e(sTag, tag + ": " + e, e);
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(sTag, tag + ": " + msg, e);
    }
}
