/*
 * Requests one banner-style ad at a time through the serial base, after setAdList orders the
 * configs by weight decayed by each config's mix count. doRequest either preloads on the cache
 * path, or checks the config's minimum interval since its last exposure, bumps its mix count and
 * calls loadBannerAd with the shared AdEventCallback. The callback forwards click, exposure, close
 * and loaded events to the AdEventListener, calls onSuccess with the winning config, and moves to
 * the next config on an error. When the group fails, notifyFailed tells whichever listener is set.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单独广告请求 包括 banner插屏启动页预加载
 */
public class SingleAdTask extends SerialRequestTask {
    /**
     * Taken from the SingleAdTask class literal, so subclasses log under the same tag.
     */
    private String tag;
    private Context taskContext;
    private AdEventCallback adCallback;
    private String unitId;
    private String pageId;
    protected AdPosition adPosition;

    public SingleAdTask(Context context, String EntranceId , String fromId, JJAdManager.AdEventListener adEventListener, AdPosition adPosition) {
        super(context,EntranceId,fromId);
        tag = SingleAdTask.class.getSimpleName();
        this.taskContext=context;
        this.unitId=EntranceId;
        this.pageId=fromId;
        adCallback = new AdEventCallback(adEventListener);
        this.adPosition=adPosition;
    }
    
    /**
     * Preload variant: only the preload listener is set, and fromCache makes doRequest call
     * preLoadInterstitialAd.
     */
    public SingleAdTask(Context context, String EntranceId , String fromId, JJAdManager.PreLoadAdEventListener preLoadAdEventListener, AdPosition adPosition,boolean fromCache) {
        super(context,EntranceId,fromId);
        tag = SingleAdTask.class.getSimpleName();
        this.taskContext=context;
        this.unitId=EntranceId;
        this.pageId=fromId;
        adCallback = new AdEventCallback(preLoadAdEventListener);
        this.adPosition=adPosition;
        setFromCache(fromCache);
    }

    @Override
    public void onGroupFailed( String message){
        AdLog.debug(tag,"没有下一个广告可请求 onError -> ");
        onRequestFailed(message);
        // Cost is the time in milliseconds from getStartTime to the group failure, sent with the
        // last config tried.
        long cost = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(taskContext,pageId, getLastAd(), unitId, false, message, "groupfialed",cost,isFromCache());
    }

    @Override
    public void onRequestFailed(String message){
        AdLog.debug(tag, "整个分组广告请求结束，失败->");
        if (adCallback!=null){
            adCallback.notifyFailed();
        }
    }

    @Override
    public void doRequest(Context context, String fromId, final AdConfigData adData, final BaseAdManager baseAdManager) {

        AdLog.debug(tag, "singleRequest->" + adData.name);
        AdRequestParams params=new AdRequestParams.ParamsBuilder()
                .setConfig(adData)
                .setFromId(fromId)
                .setPosition(adPosition)
                .setBannerListener(adCallback)
                .build();

        if(isFromCache()){
            // A preload asks the manager for exactly one interstitial.
            baseAdManager.preLoadInterstitialAd(context,params,1);
        }else {
            // Example: with requestInterval 60000 and the last exposure 20000 ms ago, 20000 <
            // 60000, so the config is rejected with code "10000000". This ends the group through
            // onRequestFailed instead of trying the next config.
            if (adData.requestInterval>0 && System.currentTimeMillis() - AdMixExposurePreferences.getInstance(context).getExposureDate(adData.partner, adData.partnerAdId)<adData.requestInterval){
                long cost = System.currentTimeMillis() - getStartTime();
                AdStatistics.reportGroupAdResponse(taskContext,pageId, adData, unitId, false, "10000000", "The interval since the last request is too short",cost,isFromCache());
                onRequestFailed("10000000");
                return;
            }else {
                // The count rises before the load, so it counts attempts, not successes; setAdList
                // uses it as the decay exponent.
                AdMixExposurePreferences.getInstance(taskContext.getApplicationContext()).increaseMixCount(adData.partner, adData.partnerAdId);
            }
            baseAdManager.loadBannerAd(taskContext,unitId,adData, adCallback, adPosition);
        }

    }

    @Override
    public boolean canRequestNext() {
        return true;
    }


    @Override
    public void setAdList(List<AdConfigData> adList) {
        // Orders by descending score, weight × decayFactor^mixCount. For example, weight 100 with
        // decay 0.5 and count 2 scores 25, while weight 40 with decay 0.9 and count 1 scores 36,
        // so the second config goes first.
        Collections.sort(adList, new Comparator<AdConfigData>() {
            //对集合进行降序排序
            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {
                return compareScore(o1, o2);
            }

            public int compareScore(AdConfigData o1, AdConfigData o2) {
                //当o1>o2时返回-1
                int count1 = AdMixExposurePreferences.getInstance(taskContext.getApplicationContext()).getMixCount(o1.partner, o1.partnerAdId);
                int count2 = AdMixExposurePreferences.getInstance(taskContext.getApplicationContext()).getMixCount(o2.partner, o2.partnerAdId);
                AdLog.debug(tag, "ascSort。。01" + o1.getWeight() + "count" + count1 + "mod="+o1.getDecayFactor());
                AdLog.debug(tag, "ascSort。02。" + o2.getWeight() + "count" + count2+ "mod="+o2.getDecayFactor());
                AdLog.debug(tag, "ascSort。01。" + Math.pow(o1.getDecayFactor(),count1));
                AdLog.debug(tag, "ascSort。02。" + Math.pow(o2.getDecayFactor(),count2));
                AdLog.debug(tag, "ascSort.." + o1.name + o1.getWeight() * Math.pow(o1.getDecayFactor(),count1) + "o2=" + o2.name + o2.getWeight() * Math.pow(o2.getDecayFactor(),count2));
                // o2 is compared against o1 so that the higher score sorts first; the preferences
                // are read again on every comparison.
                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayFactor(),count2), o1.getWeight() * Math.pow(o1.getDecayFactor(),count1));
            }
        });
    }

    private class AdEventCallback implements JJAdManager.BannerAdListener{
        private JJAdManager.AdEventListener eventListener;
        private JJAdManager.PreLoadAdEventListener preLoadAdEventListener;
        public AdEventCallback( JJAdManager.AdEventListener eventListener){
            this.eventListener=eventListener;
        }
        public AdEventCallback( JJAdManager.PreLoadAdEventListener preLoadAdEventListener){
            this.preLoadAdEventListener=preLoadAdEventListener;
        }

        @Override
        public void onBannerClick() {
            AdLog.debug(tag, "onAdClick ->");
            if (eventListener!=null){
                eventListener.onAdClick();
            }
        }

        @Override
        public void onBannerResult(boolean success, AdConfigData adData, String code, String msg) {
            AdLog.debug(tag, "preLoadedAd ->");
            reportEvent(adData,unitId,success, code, msg, false);
            // The preload path reports here: success tells the preload listener and calls
            // onSuccess, failure moves to the next config, and the event listener is not called.
            if (success){
                if (preLoadAdEventListener!=null){
                    preLoadAdEventListener.preLoadedAd(success);
                }
                onSuccess(adData);
            }else {
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onBannerClose() {
            AdLog.debug(tag, "onAdClose ->");
            if (eventListener!=null){
                eventListener.onAdClose();
            }
        }

        public void notifyFailed() {
            AdLog.debug(tag, "整组广告请求结束，且失败");
            if (eventListener!=null){
                eventListener.onError();
            }
            if (preLoadAdEventListener!=null){
                preLoadAdEventListener.preLoadedAd(false);
            }

        }

        @Override
        public void onBannerError(AdConfigData adData,String code, String msg) {
            AdLog.debug(tag, "请求一个广告失败");
            reportEvent(adData, unitId, false, code, msg, false);
            onNextRound("current ad failed");
        }

        @Override
        public void onBannerShow() {
            AdLog.debug(tag, "onADExposure ->");
            if (eventListener!=null){
                eventListener.onADExposure();
            }
        }

        @Override
        public void onBannerLoaded(AdBaseView adViews) {
            AdLog.debug(tag, "请求一个广告返回");
            // A success event is sent only when the view carries its config; the code is "0".
            if (adViews!=null &&adViews.getmAdConfigData()!=null){
                reportEvent(adViews.getmAdConfigData(), unitId, true, "0", "success", adViews.getUseCache());
            }
            AdLog.debug(tag, "请求一个广告成功");
            // Only the event listener path calls onSuccess. It uses the view's config when present
            // and otherwise the base's current config, and even a null view is passed to
            // onAdLoaded.
            if (eventListener!=null){
                AdLog.debug(tag, "展示请求成功的广告");
                AdConfigData adConfigData=null;
                if (adViews != null && adViews.getmAdConfigData() != null){
                    adConfigData=adViews.getmAdConfigData();
                }else {
                    if (getCurrentAd()!=null){
                        adConfigData =getCurrentAd();
                    }
                }
                if (adConfigData !=null){
                    onSuccess(adConfigData);
                }
                eventListener.onAdLoaded(adViews);
            }
        }
    }



}
