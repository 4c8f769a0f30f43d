/*
 * Loads draw ads for one slot through the serial base task, trying one sorted config per round
 * until one succeeds or the group runs out. Ordering and the mix-count bump work as in the other
 * group loaders: setAdList sorts by decayed weight and each live doRequest raises the count. A
 * single DrawEventForwarder receives the partner callbacks and forwards successes to the caller's
 * DrawAdEventListener, while per-ad errors are only reported before onNextRound. When the group
 * fails, onGroupFailed notifies the caller with null-config callbacks and reports the elapsed
 * time.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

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
 * Draw ad group loader
 */

public class DrawAdGroupLoader extends SerialRequestTask {
    private String tag = DrawAdGroupLoader.class.getSimpleName();
    private DrawEventForwarder eventForwarder;
    private Context hostContext;
    /**
     * Number of ads asked for on a live load; cache preloads ask for 1 regardless.
     */
    private int adCount;
    private String slotId;
    private String sceneId;
    protected AdPosition position;

    /**
     * Single constructor for both modes; fromCache is read by doRequest and by notifyAllFailed,
     * which adds an onDrawAdResult(false) in cache mode.
     */
    public DrawAdGroupLoader(Context context, String slotId, String sceneId, int adCount, JJAdManager.DrawAdEventListener adListener, AdPosition position, boolean fromCache) {
        super(context, slotId, sceneId);
        this.hostContext = context;
        this.slotId = slotId;
        this.sceneId = sceneId;
        this.adCount = adCount;
        setFromCache(fromCache);
        this.eventForwarder = new DrawEventForwarder(adListener);
        this.position = position;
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
        AdLog.d(tag, "没有下一个广告可请求 onError -> ");// 已经请求完了
        onRequestFailed(errorMessage);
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
                .setDrawAdListener(eventForwarder)
                .build();
        if (isFromCache()) {
            baseAdManager.preLoadDrawAd(context, params, 1);
        } else {
            AdMixExposurePreferences.getInstance(hostContext.getApplicationContext()).increaseMixCount(adConfigData.partner, adConfigData.partnerAdId);
            baseAdManager.loadDrawAd(hostContext, slotId, adConfigData, adCount, eventForwarder, position);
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
                // Same ordering as the other group loaders: getWeight() *
                // getDecayFactor()^mixCount, highest first. Example: weight=8, decay=0.5, n=1 gives
                // 4, which ranks below weight=5, n=0. Equal scores keep their order.
                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayFactor(), mix2), o1.getWeight() * Math.pow(o1.getDecayFactor(), mix1));
            }
        });
    }


    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Implements the same listener type it wraps, so it sits between the partner manager and the
     * caller; drawListener may be null, and each forward checks for it.
     */
    private class DrawEventForwarder implements JJAdManager.DrawAdEventListener {
    	private JJAdManager.DrawAdEventListener drawListener;

        public DrawEventForwarder(JJAdManager.DrawAdEventListener listener) {
            this.drawListener = listener;
        }

        /**
         * On total failure, onDrawAdError gets a null config. In cache mode,
         * onDrawAdResult(false) is sent as well.
         */
        public void notifyAllFailed() {
            AdLog.d(tag, "整组广告请求结束，且失败");
            if (drawListener != null) {
                // The caller must accept a null config here; errorCode is "0" and the message is
                // "all failed".
                drawListener.onDrawAdError(null, "0", "all failed");
            }
            if (drawListener != null && isFromCache()) {
                drawListener.onDrawAdResult(false, null, "0", "all failed");
            }
        }

        @Override
        public void onDrawAdResult(boolean result, AdConfigData adConfigData, String errorCode, String msg) {
            AdLog.d(tag, "preLoadSuccess ->" + result);
            reportEvent(adConfigData, slotId, result, errorCode, msg, false);
            if (result) {
                if (drawListener != null) {
                    drawListener.onDrawAdResult(result, adConfigData, errorCode, msg);
                }
                onSuccess(adConfigData);
            } else {
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onDrawAdError(AdConfigData adConfigData, String errorCode, String msg) {
            AdLog.d(tag, "请求一个广告失败");
            reportEvent(adConfigData, slotId, false, errorCode, msg, false);
            onNextRound("current ad failed");
        }
    }
}
