/*
 * A static, process-wide pool of loaded ads, with one list per partner ad id. putCachedAd trims an
 * id's list and appends the new ad. takeCachedAd removes and returns the newest unexpired ad, and
 * getCachedAdCount counts what is left. Both readers first drop and release ads whose age has
 * reached the config's cache time.
 */
package com.smart.system.jjcommon;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告缓存池
 */
public class AdCachePool {
    private static final String TAG = "a";
    private static HashMap<String, List<CachedAd>> cacheMap = new HashMap<>();


    /**
     * Wraps a loaded ad with its id and load time in milliseconds, which is used for expiry;
     * release does nothing here.
     */
    public static class CachedAd<T> {
        private T ad;
        private String  adId;
        private long loadTime = 0L;

        public CachedAd(T ad, String adId, long loadTime) {
            this.ad = ad;
            this.adId = adId;
            this.loadTime = loadTime;
        }

        public void release() {

        }

        public T getAd() {
            return ad;
        }
    }

    /**
     * 从缓存去拿到一个没过期的缓存广告移除缓存池
     */
    public static CachedAd takeCachedAd(AdConfigData config) {
        List<CachedAd> overTimeAds = new ArrayList<>();
        CachedAd catchedAd = null;
        List<CachedAd> cachedAdList = cacheMap.get(config.partnerAdId);

        AdLog.d(TAG, "getCacheAd..正在从缓存池里获取一个广告" + cachedAdList + "adId=" + config.partnerAdId);
        if (cachedAdList == null) return catchedAd;
        // Scans from the end, because the newest ads are appended last.
        for (int i = cachedAdList.size() - 1; i >= 0; i--) {
            CachedAd owneAd = cachedAdList.get(i);
            AdLog.d(TAG, "getCacheAd..从缓存池里获取一个缓存广告" + owneAd.adId);
            // With a cache time of 30000, an ad loaded 20000 ms ago is handed out, while one
            // loaded exactly 30000 ms ago counts as expired.
            if (config.partnerAdId.equals(owneAd.adId) && (System.currentTimeMillis() - owneAd.loadTime) < config.mCacheTime) {//将广告取出给业务方用
                AdLog.d(TAG, "getCacheAd..获取到一个缓存广告");
                catchedAd = owneAd;
                break;
            }
        }

        // Expired ads are gathered first and removed afterwards, so the list is not changed while
        // it is iterated.
        for (CachedAd ad : cachedAdList) {
            if ((System.currentTimeMillis() - ad.loadTime) >= config.mCacheTime) {//广告过了缓存期，应该删除广告
                AdLog.d(TAG, "getCacheAd..获取缓存池里广告时移除超时广告" + System.currentTimeMillis() + "owneAd.mloadTime" + ad.loadTime);
                overTimeAds.add(ad);
            }
        }
        for (CachedAd ad : overTimeAds) {
            cachedAdList.remove(ad);
            ad.release();
        }

        // The chosen ad is unexpired, so it is not in the expired set; it is removed without
        // release because the caller now owns it.
        if (catchedAd != null) {
            cachedAdList.remove(catchedAd);
        }
        return catchedAd;
    }

    /**
     * 将一个广告缓存到缓存池
     */
    public static void putCachedAd(CachedAd cachedAd, AdConfigData config) {
        // When caching is off or minCacheCount is not positive, the ad is not kept and not
        // released.
        if (!config.cacheEnabled || config.minCacheCount <= 0) {
            return;
        }

        List<CachedAd> list = cacheMap.get(config.partnerAdId);

        AdLog.d(TAG, "setCacheAd.放入缓存池一个广告");
        if (list != null) {
            AdLog.d(TAG, "setCacheAd.缓存一个已经存在缓存池的广告");
            List<CachedAd> outcacheAd = new ArrayList<>();
            // The list runs from the oldest ad to the newest: the oldest go, minCacheCount - 1 stay.
            for (int i = 0; i <= list.size() - config.minCacheCount; i++) {
                AdLog.d(TAG, "setCacheAd.在放入缓存池广告前，移除老的缓存池里的广告");
                outcacheAd.add(list.get(i));

            }
            // Example: five cached ads and minCacheCount 3 remove indices 0 to 2, keep two, then
            // append the new ad, giving three. A list shorter than minCacheCount loses nothing.
            for (CachedAd ad : outcacheAd) {
                list.remove(ad);
                ad.release();
            }
            list.add(cachedAd);
        } else {
            AdLog.d(TAG, "setCacheAd.放入一个没有缓存池的广告");
            // The first ad for an id creates its list.
            List<CachedAd> cachedList = new ArrayList<>();
            cachedList.add(cachedAd);
            cacheMap.put(config.partnerAdId, cachedList);
        }
    }

    /**
     * 获取缓存池里面有效广告的数量
     */
    public static int getCachedAdCount(AdConfigData config) {
        List<CachedAd> ovetimes = new ArrayList<>();
        List<CachedAd> cachedAds = cacheMap.get(config.partnerAdId);
        if (cachedAds != null) {

            for (CachedAd owneAd : cachedAds) {
                if ((System.currentTimeMillis() - owneAd.loadTime) >= config.mCacheTime) {//广告过了缓存期，应该删除广告
                    AdLog.d(TAG, "getCachedAdCount..获取缓存池里广告时移除超时广告" + System.currentTimeMillis() + "owneAd.mloadTime" + owneAd.loadTime);
                    ovetimes.add(owneAd);
                }
            }
        } else {
            AdLog.d(TAG, config.partnerAdId + "的缓存池中没有广告");
            return 0;
        }
        for (CachedAd owneAd : ovetimes) {
            cachedAds.remove(owneAd);
            owneAd.release();
        }

        AdLog.d(TAG, config.partnerAdId + "的缓存池中有效广告数量" + cachedAds.size());
        // The count is taken after expired ads are pruned.
        return cachedAds.size();
    }
}
