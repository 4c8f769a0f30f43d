package com.smart.system.jjcommon.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The parsed ad config: ad position id to its entries. The config JSON is
 * {"minUploadInterval": ms, "maxLogCount": n, "ads": {"positionId": [entry, ...], ...}}.
 */
public class AdConfigManager {
    public static long minUploadInterval = 10 * 60 * 1000L;
    public static int maxLogCount = 50;

    /**
     * Volatile so readers without the lock see the finished map after the single reference swap in
     * parseAdConfig.
     */
    private static volatile Map<String, List<AdConfigData>> sConfigMap = new HashMap<>();
    private static final AdConfigManager sInstance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Returns null for a position id that is not in the config.
     */
    public List<AdConfigData> get(String positionId) {
        return sConfigMap.get(positionId);
    }

    public static Map<String, List<AdConfigData>> getConfigMap() {
        return sConfigMap;
    }

    /**
     * Replaces the config with the one in the JSON; a malformed JSON throws and keeps the old one.
     */
    public static synchronized void parseAdConfig(String json) throws JSONException {
        // The new map is built on the side and swapped in only at the end, so a throw at any point
        // leaves the old map. A position whose value isn't an array, or an element that isn't an
        // object, throws.
        JSONObject root = new JSONObject(json);
        Map<String, List<AdConfigData>> parsed = new HashMap<>();
        JSONObject ads = root.optJSONObject("ads");
        // With no "ads" object the config becomes an empty map, not the old one.
        if (ads != null) {
            Iterator<String> keys = ads.keys();
            while (keys.hasNext()) {
                String positionId = keys.next();
                JSONArray entries = ads.getJSONArray(positionId);
                List<AdConfigData> list = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    list.add(AdConfigData.fromJson(entries.getJSONObject(i)));
                }
                parsed.put(positionId, list);
            }
        }
        // Absent keys keep the current values, not the initial defaults.
        minUploadInterval = root.optLong("minUploadInterval", minUploadInterval);
        maxLogCount = root.optInt("maxLogCount", maxLogCount);
        sConfigMap = parsed;
    }
}
