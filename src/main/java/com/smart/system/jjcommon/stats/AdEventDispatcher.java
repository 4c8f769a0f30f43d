/*
 * Forwards each event to both the Umeng and TalkingData reporters in turn, with either a single
 * label or a parameter map.
 */
package com.smart.system.jjcommon.stats;

import android.content.Context;

public class AdEventDispatcher {
    public static final String EMPTY = "";

    public static void dispatchEvent(Context context, String eventID, String label) {
        UmengReporter.trackEvent(context, eventID, label);
        TalkingDataReporter.trackEvent(context, eventID, label);
    }

    /**
     * toMap is called separately for each reporter.
     */
    public static void dispatchEvent(Context context, String eventID, AdEventParams adEventParams) {
        UmengReporter.trackEventWithParams(context, eventID, adEventParams.toMap());
        TalkingDataReporter.trackEventWithParams(context, eventID, adEventParams.toMap());
    }
}
