/*
 * Loads Xiaomi template feed ads and hands each one back inside a TemplateBannerAdView.
 * loadExpressListAd checks that it has a live Activity, builds the AdRequestParams and calls
 * loadAdFromPartner. loadAdFromPartner reports the request, works out the ad size and starts a
 * load with a new MMAdTemplate and a new container. The load callback either fills that container
 * and passes it to handleAdViews, or sends the failure through handleLoadError. The callback
 * stores each filled container as a weak reference in adViews, so destroyAd can call onDestroy on
 * those still alive. The destroyed flag is shared by the callbacks and destroyAd and decides which
 * statistics slot a response is reported under.
 */
package com.smart.system.jjcommon.mediation;

import android.app.Activity;
import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.banner.TemplateBannerAdView;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.util.DeviceUtils2;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class XiaomiExpressFeedAd extends BaseAd {
    private static final String logTag = "c";
    /**
     * Set to false by the constructor and by each loadExpressListAd call. Set to true by
     * destroyAd, or by the load callback when the Activity has finished. While it is true,
     * responses are reported under slot 3 and handleAdViews is told so.
     */
    private boolean destroyed;
    /**
     * Replaced on every loadAdFromPartner call, so it only refers to the most recent request.
     */
    private MMAdTemplate templateAd;
    private TemplateBannerAdView adContainer;
    /**
     * First ad of the latest successful response. destroyAd destroys only this one ad object.
     */
    private MMTemplateAd loadedAd;

    /**
     * Weak references let a container be garbage-collected once nothing else holds it. destroyAd
     * walks this list and then empties it.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(
            new LinkedList<WeakReference<AdBaseView>>());

    public XiaomiExpressFeedAd(Context context) {
        AdLog.log(logTag, "MyTTExpressFeedAd");
        destroyed = false;
    }

    /**
     * Needs an Activity context. Any other context, or an Activity that isDestroy reports as
     * finished, ends at onFeedAdsLoaded with a null list and code "0", and no request is made. The
     * blackTheme argument is not passed on: the load always runs as a normal, non-preload request.
     */
    public void loadExpressListAd(Context context, String fromId, int count, AdConfigData config, boolean blackTheme, JJAdManager.FeedAdListener listener, AdPosition position) {
        AdLog.log(logTag, "loadExpressListAd ->");
        // Reset here so that an instance destroyed earlier reports and delivers ads normally
        // again, instead of staying in slot 3.
        destroyed = false;
        if (context instanceof Activity) {
            // A finished Activity gets a null list with code "0" at once, before any params are
            // built.
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onFeedAdsLoaded(null, config, "0", "isDestory");
                }
                return;
            }

            AdRequestParams params = new AdRequestParams.ParamsBuilder()
                    .setConfig(config)
                    .setFromId(fromId)
                    .setPosition(position)
                    .setFeedAdListener(listener)
                    .build();


            AdLog.log(logTag, "缓存没广告，从oppo拿广告 ");
            // With preLoad and fromCache both false, the request is reported under slot 3, and a
            // failure reaches the listener through onFeedAdsLoaded.
            loadAdFromPartner(params, context, count, false, false);
            return;
        }
        if (listener != null) {
            listener.onFeedAdsLoaded(null, config, "0", "need activity");
        }
    }


    @Override
    public void loadAdFromPartner(final AdRequestParams params, final Context context, int count,
                                  final boolean preLoad, final boolean fromCache) {
        // Uses the position's width when it is non-zero; otherwise the short screen side from
        // computeMinWidth, converted by pxToDp. Example: position width 320 gives 320; width 0 on
        // a 1080 by 2340 px screen converts 1080.
        int adImageWidth = (params.getPosition().getWidth() != 0) ? params.getPosition().getWidth()
                : DeviceUtils2.pxToDp(context, computeMinWidth(context));
        // The height is passed through unchanged, even when it is 0.
        int adImageHeight = params.getPosition().getHeight();

        AdLog.log(logTag, "loadAdFromParterner");
        // A cache request returns before any statistics or SDK call, so this adapter only serves
        // fresh loads.
        if (fromCache) {
            return;
        }
        // Marks the start time that getElapsedTime measures in the response reports below.
        setLoadTime();
        // Request slot: a preload is reported as 1 and a normal load as 3.
        if (preLoad) {
            AdStatistics.reportAdRequestAdapter(context, params.getConfig(), params.getFromId(), 1);
        } else if (fromCache) {
            AdStatistics.reportAdRequestAdapter(context, params.getConfig(), params.getFromId(), 2);
        } else {
            AdStatistics.reportAdRequestAdapter(context, params.getConfig(), params.getFromId(), 3);
        }

        // A new template loader and container are made on every call. The fields point at the most
        // recent request; each response fills the container of its own request.
        templateAd = new MMAdTemplate(context, params.getConfig().partnerAdId);
        // onCreate is called on the new loader before load.
        templateAd.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = adImageWidth;
        adConfig.imageHeight = adImageHeight;

        final TemplateBannerAdView container = new TemplateBannerAdView(context, params.getConfig(), params.getFromId());
        adContainer = container;
        // The SDK renders the template into the container's inner view, which is why the container
        // exists before the load starts.
        adConfig.setTemplateContainer(container.getmAdViewContainer());

        templateAd.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                // A null or empty result counts as a failure with code 0 and message "no data".
                if (list == null || list.size() <= 0) {
                    AdLog.log(logTag, "onNativeExpressAdLoad --> empty datas");
                    handleLoadError(0, "no data", context, params, preLoad, fromCache);
                    return;
                }
                // Only the first ad of the list is used; any others are ignored.
                loadedAd = list.get(0);
                // Checked again here because the Activity may have finished while the load was
                // pending. Once set, destroyed stays true until the next loadExpressListAd.
                if (context instanceof Activity) {
                    if (JJAdManager.isDestroy((Activity) context)) {
                        destroyed = true;
                    }
                }
                // Order matters: destroyed wins over fromCache and preLoad. Example: a preload
                // whose Activity finished meanwhile is reported in slot 3, not slot 1.
                if (destroyed) {
                    AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                            true, "0", "success", getElapsedTime(), true, 3);
                } else if (fromCache) {
                    AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                            true, "0", "success", getElapsedTime(), true, 2);
                } else if (preLoad) {
                    AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                            true, "0", "success", getElapsedTime(), true, 1);
                } else {
                    AdStatistics.reportAdResponse(context, params.getConfig(), params.getFromId(),
                            true, "0", "success", getElapsedTime());
                }
                // Added before showTemplateAd because the same list is handed to the container.
                adViews.add(new WeakReference<AdBaseView>(container));
                container.showTemplateAd(params.getFeedAdListener(), list.get(0), adViews);

                // Marks the view as freshly loaded, not taken from the cache.
                container.setUseCache(false);
                List<AdBaseView> adViewslist = new ArrayList<AdBaseView>();
                adViewslist.add(container);
                // handleAdViews gets a one-element list together with the current destroyed flag.
                handleAdViews(context, params, preLoad, adViewslist, fromCache, destroyed);
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                handleLoadError(error.errorCode, error.errorMessage, context, params, preLoad, fromCache);
            }
        });
    }

    /**
     * Reports the failure with the same slot order as a success: destroyed, then cache, then
     * preload, then plain. After that, a preload gets onFeedAdResult(false, ...) and a normal load
     * gets onFeedAdsLoaded(null, ...). A cache request gets no callback.
     */
    private void handleLoadError(int code, String message, final Context context, AdRequestParams
            params, boolean preLoad, boolean fromCache) {
        if (destroyed) {
            AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                    false, String.valueOf(code), message, getElapsedTime(), true, 3);
        } else if (fromCache) {
            AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                    false, String.valueOf(code), message, getElapsedTime(), true, 2);
        } else if (preLoad) {
            AdStatistics.reportAdResponseAdapter(context, params.getConfig(), params.getFromId(),
                    false, String.valueOf(code), message, getElapsedTime(), true, 1);
        } else {
            AdStatistics.reportAdResponse(context, params.getConfig(), params.getFromId(),
                    false, String.valueOf(code), message, getElapsedTime());
        }
        // The inherited loading flag is cleared only for preload or cache requests.
        if (preLoad || fromCache) {
            loading = false;
        }

        if (preLoad) {
            if (params.getFeedAdListener() != null) {
                params.getFeedAdListener().onFeedAdResult(false, params.getConfig(), String.valueOf(code), message);
            }
        } else if (!fromCache) {

            if (params.getFeedAdListener() != null) {
                params.getFeedAdListener().onFeedAdsLoaded(null, params.getConfig(), String.valueOf(code), message);
            }
        }

    }

    @Override
    public void destroyAd() {
        AdLog.log(logTag, "onDestroy ->");
        // Set first, so that a response arriving later is reported as slot 3.
        destroyed = true;
        if (loadedAd != null) {
            loadedAd.destroy();
        }

        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLog.log(logTag, "onDestroy call");
                    AdBaseView adView = adViewWeakReference.get();
                    if (adView != null) {
                        adView.onDestroy();
                    }
                    // Each reference is cleared after its view is destroyed; the list itself is
                    // emptied once the loop ends.
                    adViewWeakReference.clear();
                }
            }
            adViews.clear();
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


    /**
     * Returns the smaller of the two screen sizes, in px. Example: min 1080 and max 2340 give
     * 1080.
     */
    private int computeMinWidth(Context context) {
        int minScreenSize = DeviceInfo.getMinScreenSize(context);
        int maxScreenSize = DeviceInfo.getMaxScreenSize(context);
        int ret = Math.min(minScreenSize, maxScreenSize);

        AdLog.log(logTag, "min width = " + ret);
        return ret;
    }
}
