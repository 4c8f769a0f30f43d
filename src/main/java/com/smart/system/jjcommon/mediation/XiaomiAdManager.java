/*
 * Routes ad requests for this partner to one ad object per config entry, kept in adMap under the
 * entry's adId and recreated whenever the stored object is of a different class than requested.
 * Feed, banner/interstitial and reward requests need an Activity context: without one, preloads
 * fall back to the superclass method and loads report an error to the listener. Interstitial calls
 * are forwarded to the banner path, where the entry's ad type chooses between the interstitial and
 * banner classes. Lifecycle calls look up the position's entries in AdConfigManager and forward to
 * whichever ad objects those entries hold.
 */
package com.smart.system.jjcommon.mediation;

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

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 小米聚合广告管理：每个配置条目一个广告对象（按条目 adId），激励、信息流、插屏和 banner 需要
 * Activity，其余请求（开屏、非 Activity、不支持的广告类型）直接回调失败
 */
public class XiaomiAdManager extends BaseAdManager {
    private static final String TAG = "XiaomiAdManager";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile XiaomiAdManager sInstance;

    /**
     * Maps each entry adId to its ad object; it is shared by the load, preload and lifecycle
     * calls, so they all act on the same instance.
     */
    private Map<String, BaseAd> adMap = new WeakHashMap<>();

    private XiaomiAdManager() {
    }

    public static XiaomiAdManager getInstance() {
        if (sInstance == null) {
            synchronized (XiaomiAdManager.class) {
                if (sInstance == null) {
                    sInstance = new XiaomiAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has been called once, and never creates the manager itself.
     */
    public static XiaomiAdManager peekInstance() {
        return sInstance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
    }

    /**
     * 条目的广告对象，没有该类型的对象时新建；没有 Activity 或类型为空时返回 null
     */
    private BaseAd adOf(Context context, AdConfigData config, Class<? extends BaseAd> type) {
        if (!(context instanceof Activity) || type == null) {
            return null;
        }
        BaseAd ad = adMap.get(config.adId);
        // isInstance is also false for null, so both a missing object and one of another class are
        // replaced; e.g. an entry first used as a banner and later asked for a feed ad gets a new
        // XiaomiExpressFeedAd in its slot.
        if (!type.isInstance(ad)) {
            // Any type not matched by the first three checks creates the interstitial class.
            ad = type == XiaomiRewardVideoAd.class ? new XiaomiRewardVideoAd()
                    : type == XiaomiExpressFeedAd.class ? new XiaomiExpressFeedAd(context)
                    : type == XiaomiBannerAd.class ? new XiaomiBannerAd() : new XiaomiFullScreenInterstitialAd(context);
            adMap.put(config.adId, ad);
        }
        return ad;
    }

    /**
     * banner 和插屏请求都按条目的广告类型
     */
    private Class<? extends BaseAd> bannerType(AdConfigData config) {
        // Interstitial is tested before banner, so an entry matching both is served as an
        // interstitial; null (neither) makes adOf return null.
        return isInterstitialAd(config) ? XiaomiFullScreenInterstitialAd.class
                : isBannerAd(config) ? XiaomiBannerAd.class : null;
    }

    @Override
    public void preLoadFeedAd(Context context, AdRequestParams params, int adCount) {
        BaseAd ad = adOf(context, params.getConfig(), XiaomiExpressFeedAd.class);
        // Because the type is fixed here, a null ad can only mean there is no Activity, so the
        // superclass handles the preload.
        if (ad == null) {
            super.preLoadFeedAd(context, params, adCount);
        } else {
            ad.loadAdWithCache(context, params);
        }
    }

    @Override
    public void preLoadBannerAd(Context context, AdRequestParams params, int adCount) {
        // A null result covers both a non-Activity context and an ad type that is neither banner
        // nor interstitial.
        BaseAd ad = adOf(context, params.getConfig(), bannerType(params.getConfig()));
        if (ad == null) {
            super.preLoadBannerAd(context, params, adCount);
        } else {
            ad.loadAdWithCache(context, params);
        }
    }

    @Override
    public void preLoadInterstitialAd(Context context, AdRequestParams params, int adCount) {
        preLoadBannerAd(context, params, adCount);
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup container, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition pos) {
        // Splash is not served here: every splash request reports an error with an empty message.
        notifySplashError(activity, listener, "");
    }

    @Override
    public void loadFeedAd(Context context, String posId, AdConfigData config, int requestNum, boolean blackTheme,
                           JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "loadFeedAd -> " + config.adId);
        BaseAd ad = adOf(context, config, XiaomiExpressFeedAd.class);
        if (ad == null) {
            notifyFeedError(listener, "need activity", config);
        } else {
            ((XiaomiExpressFeedAd) ad).loadExpressListAd(context, posId, requestNum, config, blackTheme, listener, adPosition);
        }
    }

    @Override
    public void loadBannerAd(Context context, String posId, AdConfigData config,
                             JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "loadBannerAd -> " + config.adId);
        BaseAd ad = adOf(context, config, bannerType(config));
        // adOf returns an object only for an Activity context, so the casts below hold; a null or
        // other result falls through to the error branch.
        if (ad instanceof XiaomiFullScreenInterstitialAd) {
            ((XiaomiFullScreenInterstitialAd) ad).loadExpressInterAd((Activity) context, posId, config, listener, adPosition);
        } else if (ad instanceof XiaomiBannerAd) {
            ((XiaomiBannerAd) ad).loadBannerAd((Activity) context, posId, config, listener, adPosition);
        } else {
            notifyBannerError(listener, "need activity and a banner or interstitial ad type", config);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfigData config,
                                   JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        // Interstitials share the banner listener type and therefore the banner path.
        loadBannerAd(context, posId, config, listener, adPosition);
    }

    /**
     * show 为 true 时加载后立即展示，否则只加载（预加载，回调 onAdReady）
     */
    @Override
    public void loadRewardAd(Context context, String posId, AdConfigData config,
                             JJAdManager.AdStatusListener listener, boolean show) {
        AdLog.log(TAG, "loadRewardAd -> " + config.adId + ", show=" + show);
        BaseAd ad = adOf(context, config, XiaomiRewardVideoAd.class);
        if (ad == null) {
            notifyRewardError(listener, "need activity", config);
        } else {
            ((XiaomiRewardVideoAd) ad).showRewardAd((Activity) context, posId, config, listener, show);
        }
    }

    @Override
    public void destroyAd(String posId) {
        AdLog.log(TAG, "destroyAd -> " + posId);
        // Destroys and removes each of the position's entry objects, so the next request for those
        // entries builds fresh ones.
        for (AdConfigData config : AdConfigManager.getConfigMap().get(posId)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.destroyAd();
                adMap.remove(config.adId);
            }
        }
    }

    @Override
    public void onResume(String posId) {
        // Only entries that already hold an ad object are resumed; no objects are created here.
        for (AdConfigData config : AdConfigManager.getConfigMap().get(posId)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void onPause(String posId) {
        for (AdConfigData config : AdConfigManager.getConfigMap().get(posId)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }
}
