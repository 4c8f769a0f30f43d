/*
 * Implements the ad-manager contract as a process-wide singleton that answers every load request
 * with an immediate failure, so the caller's listener gets an error callback instead of an ad. The
 * failure goes through the BaseAdManager notify helpers. Destroy, resume and pause first resolve
 * an ad key to its AdConfigData list through AdConfigManager. They then act on any BaseAd cached
 * under each config's adId.
 */
package com.smart.system.jjcommon.fallback;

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
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FallbackAdManager extends BaseAdManager {
    /**
     * Volatile, so a thread that sees a non-null reference outside the lock in getInstance also
     * sees a fully constructed manager.
     */
    private static volatile FallbackAdManager sInstance;
    private boolean mIsSdkSupported;
    /**
     * Ad id to loaded ad in a WeakHashMap, which holds its String keys weakly, so an entry can
     * vanish and lookups must tolerate a miss.
     */
    private Map<String, BaseAd> mCachedAds;

    /**
     * Double-checked locking: the outer null test keeps later calls lock-free, and the inner test
     * stops two threads that both saw null from building two managers.
     */
    public static FallbackAdManager getInstance() {
        if (sInstance == null) {
            synchronized (FallbackAdManager.class) {
                if (sInstance == null) {
                    sInstance = new FallbackAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Never creates the manager, so this returns null until getInstance has run once.
     */
    public static FallbackAdManager peekInstance() {
        return sInstance;
    }

    private FallbackAdManager() {
        mIsSdkSupported = isSdkSupported();
        AdLog.d("", "" + mIsSdkSupported);
        mCachedAds = new WeakHashMap<>();
    }

    private boolean isSdkSupported() {
        return false;
    }

    @Override
    public void initSdk(Context context, AdConfigData adConfigData) {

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
        // A feed request is also reported to statistics as an unsuccessful response, with zero and
        // empty values in the remaining arguments.
        AdStatistics.reportAdResponse(context, adConfigData, adKey, false, 0, "", 0L);
    }

    @Override
    public void loadBannerAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d("", "");
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadSplashAd(Activity mActivity, String adKey, ViewGroup container, AdConfigData mConfigData, JJAdManager.LoadSplashListener mLoadSplashListener, boolean isHot, AdPosition adPosition) {
        notifySplashError(mActivity, mLoadSplashListener, "");
    }

    @Override
    public void prepare(Activity activity, AdConfigData configData) {
        AdLog.d("", "" + configData);
    }

    @Override
    public void loadRewardAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.AdStatusListener listener, boolean isShowToast) {
        AdLog.d("", "");
        notifyRewardError(listener, "", adConfigData);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.d("", "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);

        // One ad key can cover several configs; each cached ad is destroyed and then evicted so
        // later onResume or onPause calls for the key skip it.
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
        AdLog.d("", "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);
        // Configs without a cached ad are skipped, and unlike destroyAd nothing is removed, so
        // resume and pause can repeat.
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void onPause(String adKey) {
        AdLog.d("", "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }
}
