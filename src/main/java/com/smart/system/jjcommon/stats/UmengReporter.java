/*
 * Sends custom events to MobclickAgent, either with a label or with a string map of attributes,
 * but only if that class can be loaded; otherwise each call does nothing.
 */
package com.smart.system.jjcommon.stats;

import android.content.Context;

import com.smart.system.jjcommon.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengReporter {

    /**
     * Null means not checked yet; isAvailable fills it once, without locking, and every later call
     * reuses it.
     */
    private static Boolean umengAvailable;

    /**
     * 事件上报
     * @param eventId 自定义事件id
     * @param label 自定义事件描述
     */
    public static void trackEvent(Context context, String eventId, String label) {
        if (isAvailable()) {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }

    /**
     * 事件上报
     * @param eventId 自定义事件id
     * @param dataMap 自定义事件附带信息
     */
    public static void trackEventWithParams(Context context, String eventId, Map<String, String> dataMap) {
        if (isAvailable()) {
            MobclickAgent.onEvent(context, eventId, dataMap);
        }
    }

    public static boolean isAvailable() {
        if (umengAvailable==null) {
            umengAvailable = CommonUtils.isClassAvailable("com.umeng.analytics.MobclickAgent");
        }
        return umengAvailable;
    }
}
