/*
 * Provides a singleton ad manager that captures an SDK-support flag at construction and guards
 * initSdk with it and a one-time initialized flag. Every load method reports failure at once
 * through the BaseAdManager notify helpers. Destroy, resume and pause map an ad key to its
 * AdConfigData list from AdConfigManager. They act on ads cached by adId in a WeakHashMap. Destroy
 * evicts what it destroys, while resume and pause leave the cache unchanged.
 */
package com.smart.system.jjcommon.tt2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.log.AdLog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TtAdManager extends BaseAdManager {
    private static final String TAG = "JJOwneAdManager";
    /**
     * Volatile so the unlocked null check in getInstance never sees a half-built manager.
     */
    private static volatile TtAdManager sInstance;
    /**
     * Fixed at construction from isSdkSupported; when false, initSdk returns without touching the
     * initialized flag.
     */
    private boolean mIsSupportTTSdk;
    /**
     * Ad id to ad; the WeakHashMap holds its String keys weakly, so an entry may be gone by the
     * time it is looked up.
     */
    private Map<String, BaseAd> mCachedAds;

    /**
     * Double-checked locking: the inner null test under the class lock ensures only one manager is
     * ever built.
     */
    public static TtAdManager getInstance() {
        if (sInstance == null) {
            synchronized (TtAdManager.class) {
                if (sInstance == null) {
                    sInstance = new TtAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has created the manager.
     */
    public static TtAdManager peekInstance() {
        return sInstance;
    }

    private TtAdManager() {
        mIsSupportTTSdk = isSdkSupported();
        AdLog.d(TAG, "mIsSupportTTSdk = " + mIsSupportTTSdk);
        mCachedAds = new WeakHashMap<>();
    }

    private boolean isSdkSupported() {
        return false;
    }

    /**
     * Flips to true on the first supported initSdk call and stays true afterwards.
     */
    private boolean initialized = false;

    @Override
    public void initSdk(Context context, AdConfigData adConfigData) {
        // Example with the flag true: the first call sets initialized and logs twice, while a
        // second call logs once, showing true.
        if (mIsSupportTTSdk) {
            if (!initialized) {
                initialized = true;
                AdLog.d(TAG, "initSdkIfNeed ");
            }

            AdLog.d(TAG, "initSdkIfNeed " + initialized);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d(TAG, "getBannerAdView -> TT");
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadFeedAd(Context context, String adKey, AdConfigData adConfigData, int displayedCount, boolean isShowNetworkFeed, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLog.d(TAG, "getFeedAdView ->");
        notifyFeedError(listener, "", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadSplashAd(Activity mActivity, String adKey, ViewGroup container, AdConfigData mConfigData, JJAdManager.LoadSplashListener mLoadSplashListener, boolean isHot, AdPosition adPosition) {
        notifySplashError(mActivity, mLoadSplashListener, "");
    }

    @Override
    public void loadRewardAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.AdStatusListener listener, boolean isShowToast) {
        AdLog.d(TAG, "showRewardAd -> TT");
        notifyRewardError(listener, "", adConfigData);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.d(TAG, "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);

        // One ad key may cover several configs; each cached ad is destroyed and then removed so
        // onResume and onPause for the key no longer reach it.
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.destroyAd();
                mCachedAds.remove(c.adId);
            }
        }
    }

    @Override
    public void onResume(String adKey) {
        AdLog.d(TAG, "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);
        // Only ads still cached under a config's adId are resumed; the cache is not modified.
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void onPause(String adKey) {
        AdLog.d(TAG, "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);
        // Same lookup as onResume, pausing each cached ad and skipping configs that have none.
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }
}
