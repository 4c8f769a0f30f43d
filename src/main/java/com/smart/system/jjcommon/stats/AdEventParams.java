/*
 * Collects event attributes as string pairs; the int and long overloads convert with
 * String.valueOf, so put("n", 5) stores "5", and a repeated key replaces the earlier value.
 */
package com.smart.system.jjcommon.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件属性，上报给友盟和 TalkingData；数值以文本保存。
 */
public class AdEventParams {
    private final Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * Returns the internal map itself, so later put calls show up in a map already handed out.
     */
    public Map<String, String> toMap() {
        return params;
    }
}
