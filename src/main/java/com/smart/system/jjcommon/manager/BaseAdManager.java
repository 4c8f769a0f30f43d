/*
 * Defines the contract every ad-SDK manager implements: abstract load, lifecycle and destroy
 * methods for each ad kind, plus shared defaults. init resolves the channel id once and returns
 * this, so AdManagerFactory can call it right after lookup. The preload and draw methods default
 * to reporting failure through the listener passed in or carried by AdRequestParams, so a subclass
 * that supports a kind overrides them. The notify*Error helpers give subclasses a null-safe way to
 * forward a failure to each listener type, and the is*Ad predicates classify a config by its
 * numeric ad type.
 */
package com.smart.system.jjcommon.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.util.ChannelIdProvider;

/**
 * 广告 sdk管理器抽象
 */
public abstract class BaseAdManager {

    /*当前渠道包Id*/
    protected String channelId;

    /**
     * 初始化
     */
    public BaseAdManager init(Context context) {
        // The id is looked up only while it is empty, so repeated init calls from
        // AdManagerFactory.getManager reuse the first result. An empty result from
        // ChannelIdProvider means the next init tries again.
        if (TextUtils.isEmpty(channelId)) {
            channelId = ChannelIdProvider.getChannelId(context);
        }
        return this;
    }

    /**
     * 预加载信息流广告，不支持时回调失败
     */
    public void preLoadFeedAd(Context context, AdRequestParams params, int adCount) {
        // Default for SDKs without feed preloading: it reports a failed result at once with code
        // "0" and message "illegal data". With no listener the call does nothing, and adCount is
        // never read.
        if (params.getFeedAdListener() != null) {
            params.getFeedAdListener().onFeedAdResult(false, params.getConfig(), "0", "illegal data");
        }
    }

    /**
     * 预加载 banner 广告，不支持时回调失败
     */
    public void preLoadBannerAd(Context context, AdRequestParams params, int adCount) {
        if (params.getBannerListener() != null) {
            params.getBannerListener().onBannerResult(false, params.getConfig(), "0", "illegal data");
        }
    }

    public void preLoadInterstitialAd(Context context, AdRequestParams params, int adCount) {
        if (params.getBannerListener() != null) {
            params.getBannerListener().onBannerResult(false, params.getConfig(), "0", "illegal data");
        }
    }

    /**
     * Draw-ad counterpart of the preload defaults, reporting failure through the draw listener
     * taken from params.
     */
    public void preLoadDrawAd(Context context, AdRequestParams params, int adCount) {
        if (params.getDrawAdListener() != null) {
            params.getDrawAdListener().onDrawAdResult(false, params.getConfig(), "0", "illegal data");
        }
    }

    /**
     * 获取广告视图
     */
    public void loadDrawAd(Context context, String posId, AdConfigData config, int requestNum, JJAdManager.DrawAdEventListener drawAdEventListener, AdPosition adPosition) {
        // The base behaviour fails immediately through notifyDrawAdError, so only subclasses that
        // override this method can deliver draw ads.
        notifyDrawAdError(drawAdEventListener, "", config);
    }

    /**
     * Null-safe: with no listener nothing is reported. The config goes back to the listener
     * together with the error code.
     */
    public void notifyDrawAdError(JJAdManager.DrawAdEventListener drawAdEventListener, String errorCode, AdConfigData config) {
        if (drawAdEventListener != null) {
            drawAdEventListener.onDrawAdError(config, "0", errorCode);
        }
    }

    /**
     * 通知获取信息流广告异常
     */
    public void notifyFeedError(JJAdManager.FeedAdListener feedEventListener, String errorCode, AdConfigData config) {
        if (feedEventListener != null) {
            // Feed failures arrive through onFeedAdsLoaded with a null ad list rather than through
            // a separate error callback, so listeners must handle null there.
            feedEventListener.onFeedAdsLoaded(null, config, "0", errorCode);
            AdLog.log("BaseAdManager", "getFeedAdView error, code:" + errorCode);
        }
    }

    public void notifyBannerError(JJAdManager.BannerAdListener eventListener, String errorCode, AdConfigData config) {
        if (eventListener != null) {
            // notifyInterstitialError also calls onBannerError; the two helpers differ only in
            // their log text.
            eventListener.onBannerError(config, "0", errorCode);
            AdLog.log("BaseAdManager", "getBannerAdView error, code:" + errorCode);
        }
    }

    /**
     * 通知获取插屏广告异常
     */
    public void notifyInterstitialError(JJAdManager.BannerAdListener adEventListener, String errorCode, AdConfigData config) {
        if (adEventListener != null) {
            adEventListener.onBannerError(config, "0", errorCode);
            AdLog.log("BaseAdManager", "getInterstitialAd error, code:" + errorCode);
        }
    }

    /**
     * 通知获取开屏广告异常
     */
    public void notifySplashError(Context context, JJAdManager.LoadSplashListener loadSplashListener, String errorCode) {
        if (loadSplashListener != null) {
            // Here the error code comes first and a fixed message second, unlike the other
            // listeners, which receive the config plus "0" and the code.
            loadSplashListener.onError(errorCode, "showSplashAd error");
            AdLog.log("BaseAdManager", "showSplashAd error, code:" + errorCode);
        }
    }

    /**
     * 通知奖励广告加载失败
     */
    public void notifyRewardError(JJAdManager.AdStatusListener rewardEventListener, String errorCode, AdConfigData config) {
        if (rewardEventListener != null) {
            // Reward failures always carry 0 as the first argument of onAdFailed, followed by the
            // error code and the config.
            rewardEventListener.onAdFailed(0, errorCode, config);
            AdLog.log("BaseAdManager", "loadRewardFail error, code:" + errorCode);
        }
    }

    /**
     * 是否是信息流广告
     */
    public boolean isFeedAd(AdConfigData config) {
        // A null config returns false without logging. Types 3, 4, 5, 9, 12 and 13 count as feed.
        // This set does not overlap those of isBannerAd (6, 7), isInterstitialAd (2) or isRewardAd
        // (10), so at most one predicate is true for a given config. Each call logs its outcome.
        if (config == null) return false;
        if (config.getAdType() == 3 ||
                config.getAdType() == 4 ||
                config.getAdType() == 5 ||
                config.getAdType() == 9 ||
                config.getAdType() == 12 ||
                config.getAdType() == 13
        ) {
            AdLog.log("BaseAdManager", "isFeedAd = true");
            return true;
        }
        AdLog.log("BaseAdManager", "isFeedAd = false");
        return false;
    }

    /**
     * 是否是 banner 广告
     */
    public boolean isBannerAd(AdConfigData config) {
        if (config == null) return false;
        if (config.getAdType() == 6 ||
                config.getAdType() == 7
        ) {
            AdLog.log("BaseAdManager", "isBannerAd = true");
            return true;
        }
        AdLog.log("BaseAdManager", "isBannerAd = false");
        return false;
    }

    /**
     * 是否是插屏广告
     */
    public boolean isInterstitialAd(AdConfigData config) {
        if (config == null) return false;
        if (config.getAdType() == 2) {
            AdLog.log("BaseAdManager", "isInterstitialAd = true");
            return true;
        }
        AdLog.log("BaseAdManager", "isInterstitialAd = false");
        return false;
    }

    /**
     * 是否是激励广告
     */
    public boolean isRewardAd(AdConfigData config) {
        if (config == null) return false;
        if (config.getAdType() == 10) {
            AdLog.log("BaseAdManager", "isRewardAd = true");
            return true;
        }
        AdLog.log("BaseAdManager", "isRewardAd = false");
        return false;
    }

    /**
     * 初始化 SDK
     */
    public abstract void initSdk(Context context, AdConfigData adConfigData);

    /**
     * Abstract like the other load methods, so every concrete manager must supply its own splash
     * loading.
     */
    public abstract void loadSplashAd(Activity activity, String posId, ViewGroup container, AdConfigData config, JJAdManager.LoadSplashListener loadSplashListener, boolean finishOnJump, AdPosition pos);

    /**
     * 获取信息流广告
     */
    public abstract void loadFeedAd(Context context, String posId, AdConfigData config, int requestNum, boolean blackTheme, JJAdManager.FeedAdListener feedEventListener, AdPosition adPosition);

    /**
     * 获取 banner 广告
     */
    public abstract void loadBannerAd(Context context, String posId, AdConfigData config, JJAdManager.BannerAdListener bannerListener, AdPosition adPosition);

    /**
     * 获取插屏广告
     */
    public abstract void loadInterstitialAd(Context context, String posId, AdConfigData config, JJAdManager.BannerAdListener adEventListener, AdPosition adPosition);

    /**
     * 加载奖励
     */
    public abstract void loadRewardAd(Context activity, String posId, AdConfigData config, JJAdManager.AdStatusListener statusListener, boolean show);

    /**
     * onPause and onResume are abstract and take the position id they act on. onWindowFocusChanged
     * below defaults to doing nothing.
     */
    public abstract void onPause(String posId);

    public void onWindowFocusChanged(boolean hasFocus, String posId){}

    /**
     * 页面恢复时调用
     */
    public abstract void onResume(String posId);

    /**
     * 销毁
     */
    public abstract void destroyAd(String posId);

    /**
     * This is a no-op hook unless a subclass overrides it.
     */
    public void prepare(Activity activity, AdConfigData config) {
    }
}
