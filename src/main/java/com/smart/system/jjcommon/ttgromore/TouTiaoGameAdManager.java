/*
 * Stands in for TouTiao GroMore as a lazily created singleton that reports failure for every ad
 * request instead of loading anything. Feed preload calls the listener from AdRequestParams
 * directly, while each load method passes listener and config to a BaseAdManager notify error
 * helper with an empty message. destroyAd, onResume and onPause read a position's config list from
 * AdConfigManager and apply the lifecycle step to each BaseAd held in mAdViews under a config's
 * adId. initSdk has an empty body, so nothing must be called before the load methods.
 */
package com.smart.system.jjcommon.ttgromore;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 头条GroMore 广告管理，各类广告请求均直接回调失败
 */
public class TouTiaoGameAdManager extends BaseAdManager {
    private static final String TAG = "TTGroMoreAdManager";

    /**
     * Volatile lets getInstance's unlocked read safely observe an instance created by another
     * thread under the lock.
     */
    private static volatile TouTiaoGameAdManager instance = null;
    /**
     * Initialized before the constructor runs, so the constructor's log reports true.
     */
    private boolean mIsSupportTTSdk = checkTtSdkSupport();

    /**
     * Entries are keyed weakly by adId string and may disappear when the key has no other strong
     * reference, hence the null checks on every lookup.
     */
    private Map<String, BaseAd> mAdViews = new WeakHashMap<>();

    private TouTiaoGameAdManager() {
        AdLog.debug(TAG, "mIsSupportTTSdk = " + mIsSupportTTSdk);
    }

    public static TouTiaoGameAdManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, keeps two racing threads from creating two managers.
        if (instance == null) {
            synchronized (TouTiaoGameAdManager.class) {
                if (instance == null) {
                    instance = new TouTiaoGameAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if getInstance has never run, letting callers test for the manager without
     * creating it.
     */
    public static TouTiaoGameAdManager peekInstance() {
        return instance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {

    }

    /**
     * 加载banner广告
     */
    @Override
    public void loadBannerAd(Context context, String slot, AdConfigData config,
                             final JJAdManager.BannerAdListener listener, AdPosition position) {
        AdLog.debug(TAG, "getBannerAdView -> TT");
        notifyBannerError(listener, "", config);
    }

    /**
     * 加载插屏广告
     */
    @Override
    public void loadInterstitialAd(Context context, String slot, AdConfigData config,
                                   JJAdManager.BannerAdListener listener, AdPosition position) {
        AdLog.debug(TAG, "getInterstitialAdView -> TT");
        notifyInterstitialError(listener, "", config);
    }

    /**
     * 加载开屏广告
     */
    @Override
    public void loadSplashAd(Activity activity, String slot, ViewGroup container, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean showEye, AdPosition position) {
        // The activity is passed along because the splash error helper takes it in addition to the
        // listener.
        notifySplashError(activity, listener, "");
    }

    @Override
    public void prepare(Activity activity, AdConfigData config) {
        AdLog.debug(TAG, "showSplashEyeView.." + config);
    }

    /**
     * 激励视频请求
     */
    @Override
    public void loadRewardAd(Context context, String slot, AdConfigData config,
                             JJAdManager.AdStatusListener listener, boolean notifyInit) {
        AdLog.debug(TAG, "showRewardAd -> TT");
        notifyRewardError(listener, "", config);
    }

    /**
     * 通知信息流 adapter 数据不合法
     */
    @Override
    public void preLoadFeedAd(Context mContext, AdRequestParams params, int adCount) {
        AdLog.debug(TAG, "preLoadFeedAdView -> TT");
        JJAdManager.FeedAdListener listener = params.getFeedAdListener();
        // With no listener set, the failure has nowhere to go and is skipped.
        if (listener != null) {
            // The callback carries false, the request's config, code "0" and message "illegal
            // data".
            listener.onFeedAdResult(false, params.getConfig(), "0", "illegal data");
        }
    }
    /**
     * 加载信息流广告
     */
    @Override
    public void loadFeedAd(Context context, String slot, AdConfigData config, int width, boolean autoPlay,
                           final JJAdManager.FeedAdListener listener, AdPosition position) {
        AdLog.debug(TAG, "getFeedAdView -> TT");
        notifyFeedError(listener, "", config);
    }

    @Override
    public void destroyAd(String position) {
        AdLog.debug(TAG, position + "");
        // The position must exist in the config map, otherwise get returns null and the loop
        // throws NullPointerException.
        List<AdConfigData> configList = AdConfigManager.getConfigMap().get(position);
        for (AdConfigData config : configList) {
            BaseAd view = mAdViews.get(config.adId);
            if (view != null) {

                view.destroyAd();

                // Removing the entry after destroy prevents a second destroyAd, or a later
                // onResume or onPause, from reaching the same ad.
                mAdViews.remove(config.adId);

            }
        }
    }

    @Override
    public void onResume(String position) {
        AdLog.debug(TAG, position + "");
        List<AdConfigData> configList = AdConfigManager.getConfigMap().get(position);
        for (AdConfigData config : configList) {
            BaseAd view = mAdViews.get(config.adId);
            if (view != null) {
                view.onResume();
            }
        }
    }

    @Override
    public void onPause(String position) {
        AdLog.debug(TAG, position + "");
        // Pauses only ads still held in mAdViews; configs without a stored ad are passed over.
        List<AdConfigData> configList = AdConfigManager.getConfigMap().get(position);
        for (AdConfigData config : configList) {
            BaseAd view = mAdViews.get(config.adId);
            if (view != null) {
                view.onPause();
            }
        }
    }

    /**
     * 是否支持头条GroMore 广告SDK，固定返回 true
     */
    private boolean checkTtSdkSupport() {
        return true;
    }
}
