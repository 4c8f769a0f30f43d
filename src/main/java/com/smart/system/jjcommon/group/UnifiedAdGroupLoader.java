/*
 * Loads feed ads for one slot through the serial base task, either live or as a cache preload,
 * asking for adCount ads per attempt. setAdList orders configs by decayed weight, and each live
 * doRequest raises the mix count read there. The shared UnifiedEventForwarder reports each partner
 * response. Then, on the main thread, it hands a non-empty list to the caller and calls onSuccess,
 * or calls onNextRound when the list is null or empty. Preload results go through onFeedAdResult
 * on the calling thread instead. When the group fails, the caller gets a null list or
 * preLoadedAd(false).
 */
package com.smart.system.jjcommon.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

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
 * 信息流广告分组
 */

public class UnifiedAdGroupLoader extends SerialRequestTask {
    private static final String TAG = "f";
    private UnifiedEventForwarder eventForwarder;
    /**
     * Bound to the main looper; onFeedAdsLoaded posts Runnables to it so callbacks that arrive on
     * another thread are handled on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
        }
    };
    protected AdPosition position;
    private Context hostContext;
    private int adCount;
    /**
     * Passed through to loadFeedAd on live loads; the preload path does not use it.
     */
    private boolean mixed;
    private String slotId;
    private String sceneId;

    /**
     * Live constructor: only the unified listener is set on the forwarder, and fromCache is left
     * as the base task has it.
     */
    public UnifiedAdGroupLoader(Context context, String slotId, String sceneId, int adCount, boolean mixed, JJAdManager.ADUnifiedListener adUnifiedListener, AdPosition position) {
        super(context, slotId, sceneId);
        this.adCount = adCount;
        this.mixed = mixed;
        this.eventForwarder = new UnifiedEventForwarder(adUnifiedListener);
        this.position = position;
        this.hostContext = context;
        this.slotId = slotId;
        this.sceneId = sceneId;
    }

    /**
     * Preload constructor: only the preload listener is set, so loadAdSuccess and removeView are
     * never reached from this loader.
     */
    public UnifiedAdGroupLoader(Context context, String slotId, String sceneId, int adCount, boolean mixed, JJAdManager.PreLoadAdEventListener listener, AdPosition position, boolean fromCache) {
        super(context, slotId, sceneId);
        this.adCount = adCount;
        this.mixed = mixed;
        this.eventForwarder = new UnifiedEventForwarder(listener);
        this.position = position;
        this.hostContext = context;
        this.slotId = slotId;
        this.sceneId = sceneId;
        setFromCache(fromCache);
    }

    @Override
    public void onGroupFailed(String errorMessage) {
        AdLog.d(TAG, "没有下一个广告可请求 onError ->");
        onRequestFailed(errorMessage);
        long time = System.currentTimeMillis() - getStartTime();
        AdStatistics.reportGroupAdResponse(hostContext, sceneId, getLastAd(), slotId, false, errorMessage, "groupfialed", time, isFromCache());
    }

    @Override
    public void onRequestFailed(String errorMessage) {
        AdLog.d(TAG, "整个分组广告请求结束，失败->");
        if (eventForwarder != null) {
            eventForwarder.setFinished(true);
            eventForwarder.notifyAllFailed();
        }
    }

    @Override
    public void doRequest(Context context, String fromId, AdConfigData adConfigData, BaseAdManager baseAdManager) {
        AdLog.d(TAG, "当前正在请求广告数量->" + adConfigData.name);
        AdRequestParams params = new AdRequestParams.ParamsBuilder()
                .setConfig(adConfigData)
                .setFromId(fromId)
                .setPosition(position)
                .setFeedAdListener(eventForwarder)
                .build();
        if (isFromCache()) {
            baseAdManager.preLoadFeedAd(context, params, adCount);
        } else {
            AdMixExposurePreferences.getInstance(context.getApplicationContext()).increaseMixCount(adConfigData.partner, adConfigData.partnerAdId);//详见setAdList方法
            baseAdManager.loadFeedAd(context, fromId, adConfigData, adCount, mixed, eventForwarder, position);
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
                AdLog.d(TAG, "ascSort.." + o1.name + o1.getWeight() * Math.pow(o1.getDecayFactor(), mix1) + "o2=" + o2.name + o2.getWeight() * Math.pow(o2.getDecayFactor(), mix2));
                // Ordering: getWeight() * getDecayFactor()^n, highest first, with n being the mix
                // count of (partner, partnerAdId). Example: weight=6, decay=0.8, n=1 gives 4.8,
                // which beats weight=4, n=0. Ties keep their order.
                return Double.compare(o2.getWeight() * Math.pow(o2.getDecayFactor(), mix2), o1.getWeight() * Math.pow(o1.getDecayFactor(), mix1));
            }
        });
    }


    /**
     * True for a non-null, non-empty list; callers check it before reading adViews.get(0), so an
     * empty list never reaches that index.
     */
    private boolean hasAds(List<AdBaseView> ads) {
        if (ads != null && ads.size() > 0) {
            AdLog.d(TAG, "checkResult ad size= " + ads.size());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canRequestNext() {
        return true;
    }

    /**
     * Receives feed callbacks for every attempt of this loader. The constructor sets either
     * unifiedListener or preLoadListener, never both; finished starts false and is set by
     * onRequestFailed.
     */
    private class UnifiedEventForwarder implements JJAdManager.FeedAdListener {
        private JJAdManager.ADUnifiedListener unifiedListener;
        private boolean finished = false;
        private JJAdManager.PreLoadAdEventListener preLoadListener;


        public UnifiedEventForwarder(JJAdManager.ADUnifiedListener listener) {
            this.unifiedListener = listener;
        }

        public UnifiedEventForwarder(JJAdManager.PreLoadAdEventListener listener) {
            this.preLoadListener = listener;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        @Override
        public void onFeedAdsLoaded(List<AdBaseView> adViews, AdConfigData adConfigData, String errorCode, String errorMessage) {
            if (hasAds(adViews)) {
                reportEvent(adConfigData, slotId, true, errorCode, errorMessage,adViews.get(0).getUseCache());
            } else {
                reportEvent(adConfigData, slotId, false, errorCode, errorMessage,false);
            }
            // Compares the current thread with the main looper's thread to choose between running
            // now and posting.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                AdLog.d(TAG, "请求一个广告返回，当前正在请求其他广告数");
                if (hasAds(adViews)) {
                    AdLog.d(TAG, "请求一个广告成功");
                    // Without a unified listener (preload loader), a non-empty list is neither
                    // delivered nor passed to onSuccess, and onNextRound is not called either.
                    if (unifiedListener != null) {
                        AdLog.d(TAG, "展示请求成功的广告");
                        // onSuccess is skipped when the first view has no config, but the list is
                        // still delivered.
                        if(adViews.get(0).getmAdConfigData()!=null) {
                            onSuccess(adViews.get(0).getmAdConfigData());
                        }
                        unifiedListener.loadAdSuccess(adViews);
                    }
                } else  {
                    AdLog.d(TAG, "请求一个广告失败");
                    onNextRound("current ad failed");
                }
            } else {
                // The posted branch repeats the decision above, so a change to one branch has to
                // be mirrored in the other.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.d(TAG, "请求一个广告返回，当前正在请求其他广告数");
                        if (hasAds(adViews)) {
                            AdLog.d(TAG, "请求一个广告成功");
                            if (unifiedListener != null) {
                                AdLog.d(TAG, "展示请求成功的广告");
                                if(adViews.get(0).getmAdConfigData()!=null) {
                                    onSuccess(adViews.get(0).getmAdConfigData());
                                }
                                unifiedListener.loadAdSuccess(adViews);
                            }
                        } else  {
                            AdLog.d(TAG, "请求一个广告失败");
                            onNextRound("current ad failed");
                        }
                    }
                });
            }
        }

        @Override
        public void onFeedAdResult(boolean result, AdConfigData adConfigData, String errorCode, String msg) {
            AdLog.d(TAG, "preLoadSuccess ->" + result);
            reportEvent(adConfigData, slotId, result, errorCode, msg, false);
            if (result) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(result);
                }
                onSuccess(adConfigData);
            } else {
                AdLog.d(TAG, "混存一家广告失败");
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onFeedAdRemoved(AdBaseView view) {
            if (unifiedListener != null) {
                unifiedListener.removeView(view);
            }
            AdLog.d(TAG, "removeView end ->");
        }

        /**
         * A null list tells the unified listener that everything failed. The preload listener
         * receives false.
         */
        public void notifyAllFailed() {
            AdLog.d(TAG, "整组广告请求结束，且失败");
            if (unifiedListener != null) {
                // Since only one listener is set per forwarder, at most one of these two calls
                // runs.
                unifiedListener.loadAdSuccess(null);
            }
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        }


    }
}
