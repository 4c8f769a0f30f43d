/*
 * Holds one ad slot entry of the ad config. fromJson creates an instance with its defaults and
 * overwrites each field whose key is present, so any subset of keys is accepted and absent keys
 * keep their initial values. Public fields are read directly by loaders, for example adId as the
 * object key in XiaomiAdManager and partnerAdId as the slot id in XiaomiBannerAd. Private fields
 * are exposed only through getters.
 */
package com.smart.system.jjcommon.config;

import org.json.JSONObject;

/**
 * One entry of the ad config: a partner's ad slot that can serve an ad position. The JSON keys of
 * an entry are the field names below; a missing key takes the default given here.
 */
public class AdConfigData {
    /**
     * adId keys the per-entry ad object in XiaomiAdManager and the daily request count in
     * AdCountPreferences.
     */
    public String adId = "";
    public String partner = "";
    /**
     * partnerAdId is the slot id passed to the partner loader (MMAdBanner) and is stored with a
     * cached banner.
     */
    public String partnerAdId = "";
    public String name = "";
    public String appId = "";
    public String sourceTag = "";
    public String sourceChain = "";
    public boolean cacheEnabled = false;
    public boolean preloadEnabled = false;
    public int immediateReturn = 0;
    public int minCacheCount = 0;
    /**
     * Cache lifetime in ms; the default is 30 minutes (30 * 60 * 1000 = 1,800,000).
     */
    public long mCacheTime = 30 * 60 * 1000L;
    /**
     * The default of 5000 ms is what getTimeout returns when the key is absent.
     */
    public long requestTimeout = 5000L;
    public long requestInterval = 0L;
    public int showType = 0;
    private int weight = 1;
    private double decayFactor = 1.0;
    private int adsType = 4;
    private int adType = 0;
    private int partnerType = 0;
    private int accessType = 0;
    private boolean disabled = false;
    /**
     * The default of -1 leaves an entry without a requestMax key unlimited.
     */
    private int requestMax = -1;
    private long priorityDuration = 0L;
    private int priority = 0;

    /**
     * Each optX call falls back to the field's current value, which at this point is its
     * initializer, so a missing key or a value that can't be converted keeps the default; e.g.
     * {"adId":"a1","weight":3} yields weight 3, requestTimeout 5000 and requestMax -1.
     */
    public static AdConfigData fromJson(JSONObject json) {
        AdConfigData data = new AdConfigData();
        data.adId = json.optString("adId", data.adId);
        data.partner = json.optString("partner", data.partner);
        data.partnerAdId = json.optString("partnerAdId", data.partnerAdId);
        data.name = json.optString("name", data.name);
        data.appId = json.optString("appId", data.appId);
        data.sourceTag = json.optString("sourceTag", data.sourceTag);
        data.sourceChain = json.optString("sourceChain", data.sourceChain);
        data.cacheEnabled = json.optBoolean("cacheEnabled", data.cacheEnabled);
        data.preloadEnabled = json.optBoolean("preloadEnabled", data.preloadEnabled);
        data.immediateReturn = json.optInt("immediateReturn", data.immediateReturn);
        data.minCacheCount = json.optInt("minCacheCount", data.minCacheCount);
        data.mCacheTime = json.optLong("mCacheTime", data.mCacheTime);
        data.requestTimeout = json.optLong("requestTimeout", data.requestTimeout);
        data.requestInterval = json.optLong("requestInterval", data.requestInterval);
        data.showType = json.optInt("showType", data.showType);
        data.weight = json.optInt("weight", data.weight);
        // decayFactor is read with optDouble, so integer values such as 1 are accepted too.
        data.decayFactor = json.optDouble("decayFactor", data.decayFactor);
        data.adsType = json.optInt("adsType", data.adsType);
        data.adType = json.optInt("adType", data.adType);
        data.partnerType = json.optInt("partnerType", data.partnerType);
        data.accessType = json.optInt("accessType", data.accessType);
        data.disabled = json.optBoolean("disabled", data.disabled);
        data.requestMax = json.optInt("requestMax", data.requestMax);
        data.priorityDuration = json.optLong("priorityDuration", data.priorityDuration);
        data.priority = json.optInt("priority", data.priority);
        return data;
    }

    public String getAdId() {
        return adId;
    }

    public String getPartner() {
        return partner;
    }

    public int getWeight() {
        return weight;
    }

    public double getDecayFactor() {
        return decayFactor;
    }

    /**
     * The per-request timeout in ms.
     */
    public long getTimeout() {
        return requestTimeout;
    }

    /**
     * The group kind of the position (2, 3 or 4), which picks the task that runs its entries.
     */
    public int getAdsType() {
        return adsType;
    }

    /**
     * The format: 2 interstitial, 6/7 banner, 10 reward, 3/4/5/9/12/13 feed.
     */
    public int getAdType() {
        return adType;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public int getAccessType() {
        return accessType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Requests allowed a day; negative means no limit.
     */
    public int getRequestMax() {
        return requestMax;
    }

    public long getPriorityDuration() {
        return priorityDuration;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "AdConfigData{adId=" + adId + ", partner=" + partner + ", partnerAdId=" + partnerAdId
                + ", adType=" + adType + ", adsType=" + adsType + ", priority=" + priority + "}";
    }
}
