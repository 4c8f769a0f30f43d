/*
 * Runs one ad slot's group of configs through the serial base task, one partner config per round,
 * and sends the outcome to a single caller listener. setAdList orders the configs by a decayed
 * weight read from AdMixExposurePreferences, and each live doRequest raises that same count, so
 * repeated live requests push an entry further down later orders. doRequest either preloads a
 * banner (cache mode) or loads an interstitial, with the shared AdEventForwarder as callback in
 * both cases. The forwarder reports each result, calls onSuccess for a delivered ad and
 * onNextRound for a failed one. When the group runs out, onGroupFailed notifies the caller and
 * reports the failure with the elapsed time.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ad group loader that requests the group's ads one after another.
 */

public class AdGroupLoader extends SerialRequestTask {
    private String tag = AdGroupLoader.class.getSimpleName();
    /**
     * Built once in the constructor and reused for every round, so all attempts of this group
     * report to the same caller listener.
     */
    private AdEventForwarder eventForwarder;
    private Context hostContext;
    /**
     * Passed unchanged into every request, both in the preload params and in the live interstitial
     * call.
     */
    protected AdPosition position;
    private String slotId;
    private String sceneId;

    /**
     * Live-load constructor: the forwarder holds only adListener, so preLoadedAd is never called
     * for this loader.
     */
    public AdGroupLoader(Context context, String slotId, String sceneId, JJAdManager.AdEventListener adListener, AdPosition position) {
        super(context, slotId, sceneId);
        this.hostContext = context;
        this.slotId=slotId;
        this.sceneId=sceneId;
        this.eventForwarder = new AdEventForwarder(adListener);
        this.position = position;

    }

    /**
     * Preload constructor: the forwarder holds only the preload listener, so load, click, show and
     * close events are not forwarded; fromCache decides which branch doRequest takes.
     */
    public AdGroupLoader(Context context, String slotId, String sceneId, JJAdManager.PreLoadAdEventListener listener, AdPosition position, boolean fromCache) {
        super(context, slotId, sceneId);
        this.hostContext = context;
        this.slotId = slotId;
        this.sceneId = sceneId;
        this.eventForwarder = new AdEventForwarder(listener);
        this.position = position;
        setFromCache(fromCache);
    }


    @Override
    public void onRequestFailed(String errorMessage) {
        AdLog.d(tag, "整个分组广告请求结束，失败->");
        if (eventForwarder != null) {
            eventForwarder.notifyAllFailed();
        }
    }

    @Override
    public void onGroupFailed(String errorMessage) {
        AdLog.d(tag, "没有下一个广告可请求 onError -> ");// 已经请求完了,没有下一个唯一广告可请求
        onRequestFailed(errorMessage);
        // Elapsed time since the base task's start; for example, a start 1200 ms earlier gives
        // 1200.
        long time = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(hostContext, sceneId, getLastAd(), slotId, false, errorMessage, "groupfialed", time, isFromCache());
    }

    @Override
    public void doRequest(Context context, String fromId, AdConfigData adConfigData, BaseAdManager baseAdManager) {
        AdLog.d(tag, "singleRequest->" + adConfigData.name);
        AdRequestParams params = new AdRequestParams.ParamsBuilder()
                .setConfig(adConfigData)
                .setFromId(fromId)
                .setPosition(position)
                .setBannerListener(eventForwarder)
                .build();
        if (isFromCache()) {
            baseAdManager.preLoadBannerAd(context, params, 1);
        } else {
            // Each live request bumps the mix count for (partner, partnerAdId). This lowers the
            // entry's rank on the next sort whenever getDecayFactor() is below 1.
            AdMixExposurePreferences.getInstance(hostContext.getApplicationContext()).increaseMixCount(adConfigData.partner, adConfigData.partnerAdId);//详见setAdList方法
            // The count is raised before the load starts, so it rises whether this attempt
            // succeeds or fails.
            baseAdManager.loadInterstitialAd(hostContext, slotId, adConfigData, eventForwarder, position);
        }
    }

    @Override
    public void setAdList(List<AdConfigData> adList) {
        // 按 权重 * 系数^混合曝光次数 从高到低排序
        Collections.sort(adList, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {
                int mix1 = AdMixExposurePreferences.getInstance(hostContext.getApplicationContext()).getMixCount(o1.partner, o1.partnerAdId);
                int mix2 = AdMixExposurePreferences.getInstance(hostContext.getApplicationContext()).getMixCount(o2.partner, o2.partnerAdId);
                AdLog.d(tag, "ascSort。。01" + o1.getWeight() + "count" + mix1 + "mod=" + o1.getDecayFactor());
                AdLog.d(tag, "ascSort。02。" + o2.getWeight() + "count" + mix2 + "mod=" + o2.getDecayFactor());
                AdLog.d(tag, "ascSort。01。" + Math.pow(o1.getDecayFactor(), mix1));
                AdLog.d(tag, "ascSort。02。" + Math.pow(o2.getDecayFactor(), mix2));
                AdLog.d(tag, "ascSort.." + o1.name + o1.getWeight() * Math.pow(o1.getDecayFactor(), mix1) + "o2=" + o2.name + o2.getWeight() * Math.pow(o2.getDecayFactor(), mix2));
                // Ranks by getWeight() * getDecayFactor()^n, where n is the stored mix count for
                // (partner, partnerAdId); higher goes first. Example: weight=10, decay=0.5, n=2
                // gives 2.5, so it follows an entry with weight=3, n=0 (score 3). Equal scores
                // compare as equal, so the sort keeps their order.
                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayFactor(), mix2), o1.getWeight() * Math.pow(o1.getDecayFactor(), mix1));
            }
        });
    }


    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Receives every banner-style callback for this group and maps it to base-task steps: a
     * delivered ad goes to onSuccess, a failed one to onNextRound. Only one of its two listener
     * fields is set, chosen by the constructor.
     */
    private class AdEventForwarder implements JJAdManager.BannerAdListener {
        private JJAdManager.PreLoadAdEventListener preLoadListener;
        private JJAdManager.AdEventListener adListener;

        public AdEventForwarder(JJAdManager.PreLoadAdEventListener listener) {
            super();
            preLoadListener = listener;
        }

        public AdEventForwarder(JJAdManager.AdEventListener listener) {
            super();
            this.adListener = listener;
        }

        @Override
        public void onBannerLoaded(AdBaseView adView) {
            AdLog.d(tag, "请求一个广告返回");
            if(adView!=null && adView.getmAdConfigData()!=null) {
                reportEvent(adView.getmAdConfigData(), slotId, true, "0", "success", adView.getUseCache());
            }
            if (adView != null) {
                if (adListener != null) {
                    AdLog.d(tag, "展示请求成功的广告");
                    if(adView.getmAdConfigData()!=null) {
                        onSuccess(adView.getmAdConfigData());
                    }
                    adListener.onAdLoaded(adView);
                }
            } else  {
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onBannerResult(boolean isLoadSuccess, AdConfigData adConfigData, String errorType, String errorMsg) {
            AdLog.d(tag, "preLoadSuccess ->" + isLoadSuccess);
            reportEvent(adConfigData, slotId, isLoadSuccess, errorType, errorMsg, false);
            if (isLoadSuccess) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(isLoadSuccess);
                }
                onSuccess(adConfigData);
            } else {
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onBannerError(AdConfigData adConfigData, String errorType, String errorMsg) {
            AdLog.d(tag, "请求一个广告失败");
            reportEvent(adConfigData, slotId, false, errorType, errorMsg, false);
            onNextRound("current ad failed");
        }

        @Override
        public void onBannerClick() {
            AdLog.d(tag, "onAdClick ->");
            if (adListener != null) {
                adListener.onAdClick();
            }
        }

        @Override
        public void onBannerShow() {
            AdLog.d(tag, "onADExposure ->");
            if (adListener != null) {
                adListener.onADExposure();
            }
        }

        /**
         * On total failure the preload listener receives false.
         */
        public void notifyAllFailed() {
            AdLog.d(tag, "整组广告请求结束，且失败");
            // A live listener gets onError with no message; since only one listener is set per
            // forwarder, at most one of these two calls runs.
            if (adListener != null) {
                adListener.onError();
            }
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        }

        @Override
        public void onBannerClose() {
            AdLog.d(tag, "onAdClose ->");
            if (adListener != null) {
                adListener.onAdClose();
            }
        }

    }
}
