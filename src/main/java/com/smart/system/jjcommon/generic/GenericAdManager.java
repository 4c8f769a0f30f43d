/*
 * Provides a singleton ad manager whose load methods each fail at once through the matching
 * BaseAdManager notify helper. Its initSdk only records that initialization happened. Lifecycle
 * calls first act on an ad cached directly under the ad key. They may then scan a second,
 * ad-to-key map for more ads bound to the same key. Both maps are WeakHashMaps: the cache holds
 * its String keys weakly and the relation map holds its BaseAd keys weakly, so either can lose
 * entries once nothing else references the key.
 */
package com.smart.system.jjcommon.generic;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.log.AdLog;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class GenericAdManager extends BaseAdManager {
    /**
     * Volatile so the unlocked null check in getInstance never observes a partly built manager.
     */
    private static volatile GenericAdManager sInstance;
    /**
     * Set by markInitialized under the instance lock and not cleared by anything here.
     */
    private boolean mHasInitialized;
    private boolean mIsSdkSupported;
    private Map<String, BaseAd> mCachedAds;
    /**
     * Reverse link from an ad to the ad key it belongs to, letting several ads share one key; an
     * entry drops out once its ad is collected.
     */
    private Map<BaseAd, String> mRelationsOfAdAndKey;

    /**
     * Double-checked locking: only the first callers contend for the class lock, and the inner
     * test stops a second construction.
     */
    public static GenericAdManager getInstance() {
        if (sInstance == null) {
            synchronized (GenericAdManager.class) {
                if (sInstance == null) {
                    sInstance = new GenericAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has created the manager.
     */
    public static GenericAdManager peekInstance() {
        return sInstance;
    }

    private GenericAdManager() {
        mIsSdkSupported = false;
        AdLog.d("", "" + mIsSdkSupported);
        mCachedAds = new WeakHashMap<>();
        mRelationsOfAdAndKey = new WeakHashMap<>();
    }

    @Override
    public void initSdk(Context context, AdConfigData adConfigData) {
        // Reads appId from the config, so adConfigData must be non-null.
        markInitialized(context, adConfigData.appId);
    }

    /**
     * Synchronized on the manager, so concurrent initSdk calls set the flag one at a time.
     */
    private synchronized void markInitialized(Context context, String appId) {
        mHasInitialized = true;
    }

    @Override
    public void loadInterstitialAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d("", "");
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadFeedAd(Context context, String adKey, AdConfigData adConfigData, int displayedCount, boolean isShowNetworkFeed, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLog.d("", "");
        notifyFeedError(listener, "", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d("", "");
        notifyBannerError(listener, "", adConfigData);
    }

    @Override
    public void loadSplashAd(Activity mActivity, String adKey, ViewGroup container, AdConfigData mConfigData, JJAdManager.LoadSplashListener mLoadSplashListener, boolean isHot, AdPosition adPosition) {
        notifySplashError(mActivity, mLoadSplashListener, "");
    }

    @Override
    public void loadRewardAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.AdStatusListener listener, boolean isShowToast) {
        notifyRewardError(listener, "", adConfigData);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.d("", "" + adKey);
        // Direct lookup first: an ad cached under the key itself is destroyed and removed, so the
        // key no longer maps to a dead ad.
        BaseAd ad = mCachedAds.get(adKey);
        if (ad != null) {
            ad.destroyAd();
            mCachedAds.remove(adKey);
        }

        // try to find by relations.
        if (mRelationsOfAdAndKey.isEmpty() || !isKeyTracked(adKey)) {
            // The relation scan runs only when the relation map has entries and isKeyTracked
            // accepts the key; otherwise only the direct entry is handled.
            return;
        }

        // Uses an explicit iterator so matching entries can be deleted mid-loop with
        // iterator.remove(); removing through the map itself would make the iterator throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<BaseAd, String>> relationsIterator = mRelationsOfAdAndKey.entrySet().iterator();
        while (relationsIterator.hasNext()) {
            Map.Entry<BaseAd, String> relation = relationsIterator.next();
            String key = relation.getValue();
            BaseAd baseAd = relation.getKey();

            AdLog.d("", "" + key);
            // Matches on the value, because several ads may point at the same key; the null check
            // covers the null key a WeakHashMap permits.
            if (adKey.equals(key) && baseAd != null) {
                baseAd.destroyAd();
                relationsIterator.remove();
            }
        }
    }

    @Override
    public void onResume(String adKey) {
        AdLog.d("", "" + adKey);
        // Mirrors destroyAd, but both maps are left untouched so the same ads can be paused and
        // resumed repeatedly.
        BaseAd ad = mCachedAds.get(adKey);
        if (ad != null) {
            ad.onResume();
        }

        if (mRelationsOfAdAndKey.isEmpty() || !isKeyTracked(adKey)) {
            return;
        }

        Iterator<Map.Entry<BaseAd, String>> relationsIterator = mRelationsOfAdAndKey.entrySet().iterator();
        while (relationsIterator.hasNext()) {
            Map.Entry<BaseAd, String> relation = relationsIterator.next();
            String key = relation.getValue();
            BaseAd baseAd = relation.getKey();

            AdLog.d("", "" + key);
            // Every ad related to the key is resumed, not just the first match.
            if (adKey.equals(key) && baseAd != null) {
                baseAd.onResume();
            }
        }
    }

    @Override
    public void onPause(String adKey) {
        AdLog.d("", "" + adKey);
        BaseAd ad = mCachedAds.get(adKey);
        if (ad != null) {
            ad.onPause();
        }

        // try to find by relations.
        if (mRelationsOfAdAndKey.isEmpty() || !isKeyTracked(adKey)) {
            return;
        }

        Iterator<Map.Entry<BaseAd, String>> relationsIterator = mRelationsOfAdAndKey.entrySet().iterator();
        while (relationsIterator.hasNext()) {
            Map.Entry<BaseAd, String> relation = relationsIterator.next();
            String key = relation.getValue();
            BaseAd baseAd = relation.getKey();

            AdLog.d("", "" + key);
            // Same scan as onResume, pausing each ad whose relation points at adKey without
            // removing it.
            if (adKey.equals(key) && baseAd != null) {
                baseAd.onPause();
            }
        }
    }

    /**
     * Gate shared by destroyAd, onResume and onPause before they walk the relation map.
     */
    private boolean isKeyTracked(String adKey) {
        return false;
    }
}
