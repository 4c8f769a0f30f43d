/*
 * Forwards analytics events to the TCAgent SDK only when that class can be found at runtime, so
 * callers can report without the SDK being bundled. The lookup is done once and its result is
 * cached.
 */
package com.smart.system.jjcommon.stats;

import android.content.Context;

import com.smart.system.jjcommon.util.CommonUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TalkingDataReporter {
    /**
     * Null until the first isAvailable call, then holds the cached lookup result.
     */
    private static Boolean talkingDataAvailable;

    /**
     * 事件上报
     */
    public static void trackEvent(Context context, String eventId, String label) {
        if (isAvailable()) {
            TCAgent.onEvent(context, eventId, label);
        }
    }

    /**
     * 事件带属性上报
     */
    public static void trackEventWithParams(Context context, String eventId, Map map) {
        if (isAvailable()) {
            TCAgent.onEvent(context, eventId, "", map);
        }
    }

    public static boolean isAvailable() {
        if (talkingDataAvailable==null) {
            talkingDataAvailable = CommonUtils.isClassAvailable("com.tendcloud.tenddata.TCAgent");
        }
        return talkingDataAvailable;
    }
}
