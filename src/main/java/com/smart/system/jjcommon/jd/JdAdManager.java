/*
 * Provides a singleton ad manager that records an SDK-support flag at construction and reports
 * failure for every load request through the BaseAdManager notify helpers. Each load method except
 * splash logs under TAG first. initSdk does nothing. Destroy, resume and pause look up the
 * AdConfigData list registered for an ad key in AdConfigManager. They act on any BaseAd cached
 * under each config's adId.
 */
package com.smart.system.jjcommon.jd;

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

public class JdAdManager extends BaseAdManager {
    /**
     * Log tag used by every AdLog call in this class.
     */
    private static final String TAG = "JDAdManager";
    /**
     * Volatile so the lock-free read in getInstance sees a fully constructed manager.
     */
    private static volatile JdAdManager sInstance;
    /**
     * Captured once from isSdkSupported in the constructor, which logs its value.
     */
    private boolean mIsSupportJDSdk;
    /**
     * Ad id to ad in a WeakHashMap whose String keys are held weakly, so cached entries can
     * disappear and every lookup checks for null.
     */
    private Map<String, BaseAd> mCachedAds;

    /**
     * Double-checked locking: later calls skip the lock, and the second null test inside it stops
     * two threads from each creating a manager.
     */
    public static JdAdManager getInstance() {
        if (sInstance == null) {
            synchronized (JdAdManager.class) {
                if (sInstance == null) {
                    sInstance = new JdAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does not create the manager; returns null before the first getInstance call.
     */
    public static JdAdManager peekInstance() {
        return sInstance;
    }

    private JdAdManager() {
        mIsSupportJDSdk = isSdkSupported();
        AdLog.d(TAG, "mIsSupportJDSdk = " + mIsSupportJDSdk);
        mCachedAds = new WeakHashMap<>();
    }

    private boolean isSdkSupported() {
        return true;
    }

    @Override
    public void initSdk(Context context, AdConfigData adConfigData) {

    }

    @Override
    public void loadInterstitialAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d(TAG, "getBannerAdView -> JD");
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadFeedAd(Context context, String adKey, AdConfigData adConfigData, int displayedCount, boolean isShowNetworkFeed, JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLog.d(TAG, "getFeedAdView -> JD");
        notifyFeedError(listener, "", adConfigData);
    }

    @Override
    public void loadBannerAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.d(TAG, "getInterstitialAdView -> JD");
        notifyInterstitialError(listener, "", adConfigData);
    }

    @Override
    public void loadSplashAd(Activity mActivity, String adKey, ViewGroup container, AdConfigData mConfigData, JJAdManager.LoadSplashListener mLoadSplashListener, boolean isHot, AdPosition adPosition) {
        notifySplashError(mActivity, mLoadSplashListener, "");
    }

    @Override
    public void loadRewardAd(Context context, String adKey, AdConfigData adConfigData, JJAdManager.AdStatusListener listener, boolean isShowToast) {
        AdLog.d(TAG, "showRewardAd -> JD");
        notifyRewardError(listener, "", adConfigData);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.d(TAG, "" + adKey);
        List<AdConfigData> configs = AdConfigManager.getInstance().get(adKey);

        // Several configs may sit under one ad key; each cached ad found by adId is destroyed and
        // then evicted so later lifecycle calls skip it.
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
        // Resume leaves the cache as it is, so an ad can be paused and resumed any number of times
        // until destroyAd evicts it.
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
        // Configs with no cached ad are skipped without error.
        for (AdConfigData c : configs) {
            BaseAd ad = mCachedAds.get(c.adId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }
}
