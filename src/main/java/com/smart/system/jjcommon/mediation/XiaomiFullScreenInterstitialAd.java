/*
 * Loads and shows Xiaomi full-screen interstitial ads, either from the shared AdCachePool or with
 * a fresh load. loadExpressInterAd checks the Activity and tries the cache. On a miss it either
 * fails at once, when immediateReturn is 1, or calls loadFullScreenInterstitial; loadAdFromPartner
 * unpacks AdRequestParams into the same loader. A successful load goes to showAd. A normal, live
 * request gets interaction callbacks and is shown on screen; any other request is stored in
 * AdCachePool. Both cases end in handleAdView. Failures go through handleLoadError, which tells
 * the caller and, after a failed normal request, starts internalPreLoadAd. The methods share the
 * fields destroyed, hostContext, interstitialAd and adListener.
 */
package com.smart.system.jjcommon.mediation;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdCachePool;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.util.DeviceUtils2;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class XiaomiFullScreenInterstitialAd extends BaseAd<MMFullScreenInterstitialAd> {
    private static final String logTag = "d";
    /**
     * The ad most recently loaded or handed to showAd. destroyAd destroys only this one.
     */
    private MMFullScreenInterstitialAd interstitialAd;
    private Context appContext;
    private boolean destroyed;
    /**
     * Set in showAd only when an ad is actually shown. The interaction callbacks read it through
     * getAdListener, so a later show redirects events from an ad shown earlier as well.
     */
    private JJAdManager.BannerAdListener adListener;
    /**
     * The last Activity given to a load. showAd builds its AdBaseView from it and shows the ad
     * only if it is an Activity.
     */
    private Context hostContext;

    public JJAdManager.BannerAdListener getAdListener() {
        return adListener;
    }

    public XiaomiFullScreenInterstitialAd(Context context) {
        AdLog.log(logTag, "OppoVideoInteractionExpressAd");
        destroyed = false;
        appContext = context.getApplicationContext();
    }

    public void loadExpressInterAd(Activity activity, String fromId, AdConfigData config,
                                   JJAdManager.BannerAdListener adListener, AdPosition position) {
        AdLog.log(logTag, "loadExpressInterAd ->");
        // A finished Activity is reported through onBannerError with code "0", and nothing is
        // loaded.
        if (JJAdManager.isDestroy(activity)) {
            if (adListener != null) {
                adListener.onBannerError(config,"0", "isDestroy");
            }
            return;
        }

        this.hostContext = activity;
        AdRequestParams params = new AdRequestParams.ParamsBuilder()
                .setConfig(config)
                .setFromId(fromId)
                .setPosition(position)
                .setBannerListener(adListener)
                .build();

        // If tryShowCachedAd returns true, the cache has served the request and the call ends
        // here.
        if (tryShowCachedAd(activity, 1, config, params)) {
            return;
        }

        // With immediateReturn equal to 1, a cache miss reports failure with code 50000 right away
        // instead of loading. Because that is a normal, non-preload failure, handleLoadError will
        // then still call internalPreLoadAd.
        if(config.immediateReturn == 1){
            handleLoadError(50000, "There is no cache，immedidateReturn", activity,
                    config, fromId, adListener, position, false, false);
        }else{
            this.loadFullScreenInterstitial(activity, fromId, config, adListener, position, false, false);
        }

    }

    @Override
    public void loadAdFromPartner(final AdRequestParams params, Context context, int count, boolean preLoadAd, boolean isAlarmNotify) {
        // The context must be an Activity; any other context throws a ClassCastException here.
        Activity activity = (Activity) context;
        String fromId = params.getFromId();
        AdConfigData data = params.getConfig();
        JJAdManager.BannerAdListener listener = params.getBannerListener();
        AdPosition position = params.getPosition();
        this.loadFullScreenInterstitial(activity, fromId, data, listener, position, preLoadAd, isAlarmNotify);
    }

    /**
     * @param preLoadAd 预加载
     * @param isAlarmNotify 定时器缓存
     */
    private void loadFullScreenInterstitial(final Activity activity, final String fromId,
                                            final AdConfigData data, final JJAdManager.BannerAdListener listener,
                                            final AdPosition position, final boolean preLoadAd, final boolean isAlarmNotify) {
        AdLog.log(logTag, "loadFullScreenVideoFromXiaomi -> preLoadAd=" + preLoadAd);
        // Only preload and timer loads set loading. handleLoadError clears it again when such a
        // load fails.
        if (preLoadAd || isAlarmNotify) {
            loading = true;
        }

        this.hostContext = activity;
        // Request slot: 1 for preload, 2 for a timer load and 3 otherwise. Preload wins if both
        // flags are set.
        if (preLoadAd) {
            AdStatistics.reportAdRequestAdapter(activity, data, fromId, 1);
        } else if (isAlarmNotify) {
            AdStatistics.reportAdRequestAdapter(activity, data, fromId, 2);
        } else {
            AdStatistics.reportAdRequestAdapter(activity, data, fromId, 3);
        }

        setLoadTime();

        // A new loader is made on every call. It is built from the application context, and the
        // Activity is passed separately through setInsertActivity.
        MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(activity.getApplicationContext(), data.partnerAdId);
        interstitial.onCreate();
        // The short screen side is used as the width and the long side as the height, both
        // converted by pxToDp for image and view. Example: a 1080 by 2340 px screen gives width
        // from 1080 and height from 2340.
        int width = DeviceInfo.getMinScreenSize(activity);
        int height = DeviceInfo.getMaxScreenSize(activity);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = DeviceUtils2.pxToDp(activity, height);
        adConfig.imageWidth = DeviceUtils2.pxToDp(activity, width);
        adConfig.viewWidth = DeviceUtils2.pxToDp(activity, width);
        adConfig.viewHeight = DeviceUtils2.pxToDp(activity, height);
        adConfig.setInsertActivity(activity);

        interstitial.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {

                AdLog.log(logTag, "onFullScreenInterstitialAdLoaded -->");
                // Same slot order as for failures: destroyed, then timer, then preload, then
                // plain.
                if (destroyed) {
                    AdStatistics.reportAdResponseAdapter(activity, data,
                            fromId, true, "0", "success", getElapsedTime(), true, 3);
                } else if (isAlarmNotify) {
                    AdStatistics.reportAdResponseAdapter(activity, data,
                            fromId, true, "0", "success", getElapsedTime(), true, 2);
                } else if (preLoadAd) {
                    AdStatistics.reportAdResponseAdapter(activity, data,
                            fromId, true, "0", "success", getElapsedTime(), true, 1);
                } else {
                    AdStatistics.reportAdResponse(activity, data, fromId, true, "0", "success", getElapsedTime());
                }

                // This check comes after the report, so the report used the earlier state. If
                // destroyed becomes true here, showAd caches the ad instead of showing it.
                if (activity != null && JJAdManager.isDestroy(activity)) {
                    destroyed = true;
                }
                // Params are rebuilt from the captured values because loadFullScreenInterstitial
                // takes them as separate arguments.
                AdRequestParams params = new AdRequestParams.ParamsBuilder()
                        .setConfig(data)
                        .setFromId(fromId)
                        .setPosition(position)
                        .setBannerListener(listener)
                        .build();
                List<MMFullScreenInterstitialAd> list = new ArrayList<>();
                interstitialAd = ad;
                list.add(interstitialAd);
                // isNewLoad is true, so the AdBaseView is marked as not coming from the cache.
                showAd(list, activity, params, true, preLoadAd, isAlarmNotify);
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                AdLog.log(logTag, "onFullScreenInterstitialAdLoadError -> code= " + error.errorCode + ", msg= " + error.errorMessage);
                handleLoadError(error.errorCode, error.errorMessage, activity,
                        data, fromId, listener, position, preLoadAd, isAlarmNotify);
            }
        });
    }


    @Override
    public void showAd(List data, Context context, AdRequestParams params,
                        boolean isNewLoad, boolean preLoad, boolean isAlarm) {
        // Shows the ad passed in: a cached one may come from another entry's ad object.
        if (data != null && !data.isEmpty()) {
            interstitialAd = (MMFullScreenInterstitialAd) data.get(0);
        }
        // With no ad passed in and none kept from before, nothing is shown, cached or passed to
        // handleAdView.
        if (interstitialAd == null) {
            return;
        }
        boolean isFromCache = !isNewLoad;
        // Shown only for a normal request while not destroyed. Example: a normal load that returns
        // after destroyAd goes to the cache instead.
        if (!preLoad && !isAlarm && !destroyed) {
            //需要时，直接取出来，显示出来
            if (this.hostContext instanceof Activity) {
                adListener = params.getBannerListener();
                interstitialAd.setInteractionListener(
                        new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                            @Override
                            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                AdStatistics.reportAdExpose(context, params.getConfig(),
                                        params.getFromId());
                                if (getAdListener() != null) {
                                    getAdListener().onBannerShow();
                                }
                                // The exposure date is recorded for the partner and partnerAdId
                                // after the listener has been told.
                                AdMixExposurePreferences.getInstance(context.getApplicationContext()).
                                        recordExposureDate(params.getConfig().partner, params.getConfig().partnerAdId);
                            }
                            @Override
                            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                            }

                            @Override
                            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {

                            }

                            @Override
                            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                AdStatistics.reportAdClick(context, params.getConfig(),
                                        params.getFromId());
                                if (getAdListener() != null) {
                                    getAdListener().onBannerClick();
                                }
                            }

                            @Override
                            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                            }

                            @Override
                            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                                AdStatistics.reportAdClose(context, params.getConfig(),
                                        params.getFromId());
                                if (getAdListener() != null) {
                                    getAdListener().onBannerClose();
                                }
                            }
                        });

                // Shown on the context argument, which must be an Activity here.
                interstitialAd.showAd((Activity) context);
            }
        } else {
            //预加载时，整理好数据，然后缓存，等待需要时获取
            AdCachePool.putCachedAd(
                    new AdCachePool.CachedAd<MMFullScreenInterstitialAd>(interstitialAd, params.getConfig().partnerAdId, getLoadTime()) {
                        @Override
                        public void release() {
                            AdLog.log(logTag, "缓存超时，清楚一个缓存数据");
                            if (getAd() != null) {
                                getAd().onDestroy();
                            }
                        }
                    }, params.getConfig());
        }

        // The AdBaseView is built on hostContext in both branches and marked as cached when the ad
        // did not come from a new load.
        AdBaseView adBaseView = new AdBaseView(hostContext);
        adBaseView.setAdConfigData(params.getConfig());
        adBaseView.setFromId(params.getFromId());
        adBaseView.setUseCache(isFromCache);
        handleAdView(hostContext, params, preLoad, adBaseView, interstitialAd,
                isAlarm, destroyed);

    }

    /**
     * Reports the failure using the same slot order as a success, and clears loading for preload
     * and timer loads. A preload then gets onBannerResult(false, ...). A normal request gets
     * onBannerError and, unless destroyed, a follow-up internalPreLoadAd. A timer load gets no
     * callback.
     */
    private void handleLoadError(int code, String msg, Context context, AdConfigData data, String fromId,
                                 JJAdManager.BannerAdListener listener,
                                 AdPosition position, boolean preLoadAd,
                                 boolean isAlarmNotify) {
        if (destroyed) {
            AdStatistics.reportAdResponseAdapter(context, data, fromId,
                    false, String.valueOf(code), msg, getElapsedTime(), true, 3);
        } else if (isAlarmNotify) {
            AdStatistics.reportAdResponseAdapter(context, data, fromId,
                    false, String.valueOf(code), msg, getElapsedTime(), true, 2);
        } else if (preLoadAd) {
            AdStatistics.reportAdResponseAdapter(context, data, fromId,
                    false, String.valueOf(code), msg, getElapsedTime(), true, 1);
        } else {
            AdStatistics.reportAdResponse(context, data, fromId,
                    false, String.valueOf(code), msg, getElapsedTime());
        }
        if (preLoadAd || isAlarmNotify) {
            loading = false;
        }

        if (preLoadAd) {
            if (listener != null) {
                listener.onBannerResult(false, data, String.valueOf(code), msg);
            }
        } else if (!isAlarmNotify) {
            if (listener != null) {
                listener.onBannerError(data, String.valueOf(code), msg);
            }

            // No follow-up load is started once destroyAd has run.
            if (!destroyed) {
                AdRequestParams params = new AdRequestParams.ParamsBuilder()
                        .setConfig(data)
                        .setFromId(fromId)
                        .setPosition(position)
                        .setBannerListener(listener)
                        .build();
                // The current loading flag is passed on; a normal request never sets it, so it
                // keeps whatever value it had before.
                internalPreLoadAd(context, params, loading);
            }
        }
    }

    @Override
    public void destroyAd() {
        AdLog.log(logTag, "onDestroy ->");
        // A load still pending then goes to the cache and a late failure is not retried.
        destroyed = true;
        if (interstitialAd != null) {
            // Only the latest ad is destroyed; ads already in AdCachePool are released by their
            // cache entries.
            interstitialAd.onDestroy();
        }
    }

    @Override
    public void onResume() {
        AdLog.log(logTag, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.log(logTag, "onPause ->");
    }
}
