/*
 * Builds an AdEventParams map from the action, tag and optional error message, then hands it to
 * AdEventDispatcher under the given event id; the four-argument form forwards with a null message.
 */
package com.smart.game.analytics;

import android.content.Context;

import com.smart.system.jjcommon.stats.AdEventDispatcher;
import com.smart.system.jjcommon.stats.AdEventParams;

/**
 * 游戏事件上报，交给SDK的AdEventDispatcher（友盟、TalkingData）
 * eventId 为事件id（如 "splash_ad"），action 为事件动作，tag 为场景
 */
public class EventReporter {

    public static void onEvent(Context context, String eventId, String action, String tag) {
        onEvent(context, eventId, action, tag, null);
    }

    /**
     * @param msg 错误信息，没有时为null
     */
    public static void onEvent(Context context, String eventId, String action, String tag, String msg) {
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("action", action);
        adEventParams.put("tag", tag);
        // The errmsg key is added only when a message is given, so events without one carry just
        // action and tag.
        if (msg != null) {
            adEventParams.put("errmsg", msg);
        }
        AdEventDispatcher.dispatchEvent(context, eventId, adEventParams);
    }
}
