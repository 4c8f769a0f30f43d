/*
 * Runs one feed-ad request per group config through the parallel task base. createListener builds
 * a TaskAdCallback for a config, and doRequest passes that callback to the manager's loadFeedAd
 * together with groupSize and needCache. When a callback gets its list back, it reports the
 * response and hands the list to the base's handleSuccess or handleFail. Results reach the app
 * through notifyListener and notifyListenerFail. These deliver either the cached list or the list
 * passed in, and cacheResult, hasCache and clearCache keep the cachedAd and cachedViews pair in
 * step.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.List;

/**
 *  分组广告结果处理：信息流广告(个数请求,多次了回调结果)
 */
public  class GroupFeedAdTask extends ParallelRequestTask<List<AdBaseView>> {
    private static final String TAG = "GroupFeedAdTask";
    private JJAdManager.ADUnifiedListener adUnifiedListener;
    private int groupSize;
    private boolean needCache;
    /**
     * Set only by cacheResult. notifyListener returns this list instead of its adViews argument
     * when isCache is true.
     */
    private List<AdBaseView> cachedViews;

    public GroupFeedAdTask(Context context, String EntranceId , String fromId, int groupSize, boolean needCache, JJAdManager.ADUnifiedListener  adUnifiedListener, AdPosition adPosition) {
        this.context=context;
        this.scene=EntranceId;
        this.groupKey=fromId;
        this.groupSize=groupSize;
        this.needCache=needCache;
        this.adUnifiedListener=adUnifiedListener;
        this.position=adPosition;
    }

    @Override
    protected AdResponseListener createListener(AdConfigData adData) {
        TaskAdCallback taskAdCallback=new TaskAdCallback(adData, adUnifiedListener);
        AdLog.debug("GroupFeedAdTask", "groupADUnifiedListener= " + taskAdCallback);
        return taskAdCallback;
    }

    @Override
    protected void doRequest(BaseAdManager baseAdManager, AdConfigData adData, AdResponseListener li) {
        AdLog.debug("GroupFeedAdTask", "requestAd -> adData= " + adData + " this= " + this.hashCode());
        // The cast holds because createListener returns a TaskAdCallback, which implements
        // FeedAdListener; any other listener type would throw ClassCastException here.
        baseAdManager.loadFeedAd(context, scene, adData, groupSize, needCache, (JJAdManager.FeedAdListener) li, position);
    }

    /**
     * Keeps its own adData, so each response is reported and handled against the config this
     * callback was created for, not the config the manager passes back.
     */
    private  class TaskAdCallback implements JJAdManager.FeedAdListener{
        private AdConfigData adData;
        private JJAdManager.ADUnifiedListener adUnifiedListener;
        public TaskAdCallback(AdConfigData configData, JJAdManager.ADUnifiedListener adUnifiedListener) {
            this.adData = configData;
            this.adUnifiedListener=adUnifiedListener;
        }
        @Override
        public void onFeedAdRemoved(AdBaseView baseAdView) {
            AdLog.debug(TAG, String.format("removeView -> mTaskOver= %b, adData= %s", finished, adData));
            // Once the base marks the task interrupted for this config, removals are dropped and
            // the app's listener is not told.
            if (isTaskInterrupted(adData)) {
                AdLog.debug(TAG, "removeView -> interrupted");
                return;
            }
            if (adUnifiedListener!=null){
                adUnifiedListener.removeView(baseAdView);
            }
            AdLog.debug(TAG, "removeView end ->");
        }

        @Override
        public void onFeedAdResult(boolean success, AdConfigData adData, String errorCode, String errorMessage) {

        }

        @Override
        public void onFeedAdsLoaded(List<AdBaseView> adViews, AdConfigData adData, String errorCode, String errorMessage) {
            AdLog.debug(TAG, String.format("loadAdResult -> mTaskOver= %b, adData= %s", finished, this.adData));

            // The cache flag in the report comes from the first view; a null or empty list is
            // reported as a failure with the cache flag false.
            if (hasAds(adViews)) {
                reportEvent(this.adData,scene,true, errorCode, errorMessage, adViews.get(0).getUseCache());
            }else {
                reportEvent(this.adData,scene,false, errorCode, errorMessage, false);
            }
            // A null list and an empty list both count as failure and go to handleFail.
            if (!hasAds(adViews)){
                handleFail(this.adData,adUnifiedListener);
            }else {
                handleSuccess(adViews,this.adData,adUnifiedListener);
            }
            AdLog.debug(TAG, "loadAdResult end");

        }

        /**
         * 检查返回结果
         */
        private boolean hasAds(List<AdBaseView> adBaseViewList) {
            if (adBaseViewList == null || adBaseViewList.isEmpty()) {
                return false;
            }

            AdLog.debug(TAG, "checkResult ad size= " + adBaseViewList.size());

            return true;
        }

    }
    @Override
    protected void  notifyListenerFail(AdResponseListener listener, boolean isCache) {
        AdLog.debug(TAG, "requestFail -> mCacheAdBaseViews= " + cachedViews);
        AdLog.debug(TAG, "returnFail -> li= " + listener + ", isCache= " + isCache);
       // On the cache path, failure goes to this task's own listener as loadAdSuccess(null).
       // Otherwise it goes to the passed listener only if that listener is an ADUnifiedListener;
       // if not, nobody is called.
       if (isCache){
           if (adUnifiedListener != null) {
            adUnifiedListener.loadAdSuccess(null);
        }
        }else if (listener instanceof JJAdManager.ADUnifiedListener) {
            ((JJAdManager.ADUnifiedListener) listener).loadAdSuccess(null);
        }

    }

    @Override
    protected void notifyListener(AdResponseListener listener,List<AdBaseView> adViews,boolean isCache) {
        AdLog.debug(TAG, "requestSuccess -> mCacheAdBaseViews= " + cachedViews);
        AdLog.debug(TAG, "returnSuccess -> li= " + listener + ", isCache= " + isCache);
        // With isCache true, the adViews argument is ignored and cachedViews is delivered, which
        // is null if clearCache ran first.
        if (isCache){
            if (adUnifiedListener != null) {
                adUnifiedListener.loadAdSuccess(cachedViews);
            }
        }else if (listener instanceof JJAdManager.ADUnifiedListener) {
            ((JJAdManager.ADUnifiedListener)listener).loadAdSuccess(adViews);
        }
    }

    @Override
    protected boolean hasCache() {
        // Reports a cache when either half is set, not only when both are.
        return cachedAd!=null||cachedViews!=null;
    }

    @Override
    protected void cacheResult(AdConfigData adData, List<AdBaseView> adViews) {
        AdLog.debug(TAG, "addRequestCache ->");
        this.cachedAd = adData;
        this.cachedViews = adViews;
    }

    @Override
    protected void clearCache() {
        AdLog.debug(TAG, "removeRequestCache ->");
        this.cachedAd = null;
        // Only the reference is dropped: after a window delivery the list is the app's.
        this.cachedViews = null;
    }

}
