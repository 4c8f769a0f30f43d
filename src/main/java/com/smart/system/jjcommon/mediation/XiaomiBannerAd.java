/*
 * Loads banners through MMAdBanner and either shows the first result in a new ExpressBannerAdView
 * or stores it in AdCachePool. loadBannerAd builds the request params and tries a cached banner
 * before going to the partner. loadAdFromPartner reports the request, marks background loads as
 * loading, and on success passes the list to showAd with its fromCache flag set to isAlarmNotify.
 * Response statistics and listener callbacks differ between normal loads, preloads and background
 * refills, and adView holds the last shown view so destroyAd can release it.
 */
package com.smart.system.jjcommon.mediation;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdCachePool;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.banner.ExpressBannerAdView;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

/**
 * Xiaomi banner shown in an ExpressBannerAdView. Background loads (preload and the refill after a
 * show) go into AdCachePool; a normal request shows a cached banner first, else loads one.
 */
public class XiaomiBannerAd extends BaseAd<MMBannerAd> {
    private static final String logTag = "XiaomiBannerAd";
    /**
     * Only the view from the latest normal show is kept; each new show overwrites it.
     */
    private ExpressBannerAdView adView;

    public void loadBannerAd(Activity activity, String fromId, AdConfigData config,
                             JJAdManager.BannerAdListener listener, AdPosition position) {
        AdRequestParams params = new AdRequestParams.ParamsBuilder()
                .setConfig(config)
                .setFromId(fromId)
                .setPosition(position)
                .setBannerListener(listener)
                .build();
        // tryShowCachedAd returns false when nothing cached was shown; a normal load (neither
        // preload nor refill) then follows.
        if (!tryShowCachedAd(activity, 1, config, params)) {
            loadAdFromPartner(params, activity, 1, false, false);
        }
    }

    @Override
    public void loadAdFromPartner(final AdRequestParams params, final Context context, int count,
                                  final boolean preLoadAd, final boolean isAlarmNotify) {
        AdLog.log(logTag, "loadAdFromPartner -> preLoadAd=" + preLoadAd + ", isAlarmNotify=" + isAlarmNotify);
        final AdConfigData config = params.getConfig();
        // Only background loads set the loading flag; the error callback below clears it, and a
        // normal load never sets it.
        if (preLoadAd || isAlarmNotify) {
            loading = true;
        }
        // Records the start time so that getElapsedTime in the response report measures this load.
        setLoadTime();
        // Request reason code: 1 for a preload, 2 for a background refill, 3 for a normal request;
        // e.g. preLoadAd=false with isAlarmNotify=true gives 2.
        AdStatistics.reportAdRequestAdapter(context, config, params.getFromId(), preLoadAd ? 1 : isAlarmNotify ? 2 : 3);
        MMAdBanner loader = new MMAdBanner(context, config.partnerAdId);
        loader.onCreate();
        loader.load(new MMAdConfig(), new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                reportResponse(context, params, true, "0", "success", preLoadAd, isAlarmNotify);
                // isNewLoad is true here, and isAlarmNotify becomes showAd's fromCache, so a
                // refill is cached rather than shown.
                showAd(list, context, params, true, preLoadAd, isAlarmNotify);
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                reportResponse(context, params, false, String.valueOf(error.errorCode), error.errorMessage,
                        preLoadAd, isAlarmNotify);
                loading = false;
                JJAdManager.BannerAdListener listener = params.getBannerListener();
                // A refill has no caller waiting, so it ends after the report; a preload gets
                // onBannerResult(false) and a normal request gets onBannerError.
                if (listener == null || isAlarmNotify) {
                    return;
                }
                if (preLoadAd) {
                    listener.onBannerResult(false, config, String.valueOf(error.errorCode), error.errorMessage);
                } else {
                    listener.onBannerError(config, String.valueOf(error.errorCode), error.errorMessage);
                }
            }
        });
    }

    /**
     * A preload reports its response with reason 1 and a background refill with 2, as the
     * interstitial does; a normal load goes to reportAdResponse.
     */
    private void reportResponse(Context context, AdRequestParams params, boolean success, String code,
                                String msg, boolean preLoadAd, boolean isAlarmNotify) {
        if (preLoadAd || isAlarmNotify) {
            AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(), success,
                    code, msg, getElapsedTime(), true, isAlarmNotify ? 2 : 1);
        } else {
            AdStatistics.reportAdResponse(context, params.getConfig(), params.getFromId(), success, code,
                    msg, getElapsedTime());
        }
    }

    /**
     * A normal request shows the banner in a new ExpressBannerAdView; a background load caches it.
     */
    @Override
    public void showAd(List<MMBannerAd> ads, final Context context, AdRequestParams params,
                       boolean isNewLoad, boolean preLoad, boolean fromCache) {
        final AdConfigData config = params.getConfig();
        final String fromId = params.getFromId();
        final JJAdManager.BannerAdListener listener = params.getBannerListener();
        // Only the first banner in the list is used.
        MMBannerAd ad = ads.get(0);
        ExpressBannerAdView view = null;
        if (preLoad || fromCache) {
            // The cached wrapper keeps the partner ad id and the load time, and its release
            // destroys the underlying banner ad.
            AdCachePool.putCachedAd(new AdCachePool.CachedAd<MMBannerAd>(ad, config.partnerAdId, getLoadTime()) {
                @Override
                public void release() {
                    getAd().destroy();
                }
            }, config);
        } else {
            // The view is also stored in adView so that destroyAd can tear down this shown banner.
            view = adView = new ExpressBannerAdView(context, config, fromId).setBannerAd(ad);
            // A banner from a fresh load (isNewLoad true) marks the view as not using the cache.
            view.setUseCache(!isNewLoad);
            // Each banner event reports its statistic first and then notifies the listener, if one
            // was given.
            ad.show(view.getmAdViewContainer(), new MMBannerAd.AdBannerActionListener() {
                @Override
                public void onAdShow() {
                    AdStatistics.reportAdExpose(context, config, fromId);
                    if (listener != null) {
                        listener.onBannerShow();
                    }
                }

                @Override
                public void onAdClicked() {
                    AdStatistics.reportAdClick(context, config, fromId);
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                }

                @Override
                public void onAdDismissed() {
                    AdStatistics.reportAdClose(context, config, fromId);
                    if (listener != null) {
                        listener.onBannerClose();
                    }
                }
            });
        }
        // Called for both branches; view is null when the banner was cached instead of shown.
        handleAdView(context, params, preLoad, view, ad, fromCache, false);
    }

    @Override
    public void destroyAd() {
        // Only the shown view is destroyed; banners held in AdCachePool are released through their
        // cached wrapper instead.
        if (adView != null) {
            adView.onDestroy();
            adView = null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
