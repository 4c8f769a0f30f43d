/*
 * Requests feed ads one config at a time through the serial base. doRequest increments
 * pendingCount, arms a main-looper timeout keyed by timeoutWhat, and then loads or preloads with
 * the single shared GroupAdCallback. Each answer decrements pendingCount. The first non-empty list
 * is delivered once, guarded by adShown, and clears the timer; a failure with nothing else pending
 * calls onNextRound. A timeout calls onNextRound without decrementing, so the timed-out request
 * still counts as pending, and the group failure is held back until the count reaches zero.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  分组广告请求队列（信息流广告）,队列类型为串行
 */
public class GroupSerialAdTask extends SerialRequestTask {
    private static final String TAG = "g";
    private  GroupAdCallback adListener;
    private Context taskContext;
    /**
     * The message code used for all of this task's timeouts; the handler ignores any other code,
     * and removeMessages with it clears only this task's timer.
     */
    private  int timeoutWhat;
    //请求信息流一组的个数
    private int groupSize;
    /**
     * Counts requests that have not yet come back (onFeedAdsLoaded, or a preload's
     * onFeedAdResult). While it is above zero, failure paths return early, so the whole group is
     * not ended while a request is still pending.
     */
    private int pendingCount=0;
    /**
     * Set once the first non-empty list is delivered; answers that arrive later only report and
     * decrement pendingCount.
     */
    private boolean adShown=false;
    private String unitId;
    private String pageId;
    private boolean needCache;
    protected AdPosition adPosition;

    public GroupSerialAdTask(Context context, String EntranceId , String fromId, int groupSize,boolean needCache,
                             JJAdManager.ADUnifiedListener adUnifiedListener, AdPosition adPosition) {
        super(context,EntranceId,fromId);
        this.timeoutWhat = this.hashCode();
        this.groupSize=groupSize;
        this.needCache=needCache;
        adListener = new GroupAdCallback(adUnifiedListener);
        this.adPosition=adPosition;
        this.taskContext=context;
        this.unitId=EntranceId;
        this.pageId=fromId;
    }
    /**
     * Preload variant: only the preload listener is set, so loadAdSuccess is never called, and
     * fromCache chooses preLoadFeedAd in doRequest.
     */
    public GroupSerialAdTask(Context context, String EntranceId , String fromId, int groupSize,boolean needCache,
                             JJAdManager.PreLoadAdEventListener preLoadAdEventListener, AdPosition adPosition, boolean fromCache) {
        super(context,EntranceId,fromId);
        this.timeoutWhat = this.hashCode();
        this.groupSize=groupSize;
        this.needCache=needCache;
        adListener = new GroupAdCallback(preLoadAdEventListener);
        this.adPosition=adPosition;
        this.taskContext=context;
        this.unitId=EntranceId;
        this.pageId=fromId;
        this.setFromCache(fromCache);
    }

    @Override
    public void onGroupFailed( String message){
        AdLog.debug(TAG,"没有下一个广告可请求 onError -> 当前正在请求的广告"+pendingCount);
        // For example, if a timeout started the next request while the first is still out,
        // pendingCount is 1 or more and the group is not ended yet. The last answer's failure path
        // calls onNextRound again, and the group ends then.
        if (pendingCount>0){
            return;
        }
        AdLog.debug(TAG,"请求广告失败 ->"+this.hashCode());
        // Dropping the pending timeout keeps it from starting another round after the group has
        // already ended.
        if (timeoutHandler.hasMessages(timeoutWhat)) {
            AdLog.debug(TAG, "请求广告失败 ->移除消息");
            timeoutHandler.removeMessages(timeoutWhat);

        }

        onRequestFailed(message);
        // The response event is sent only if some config was tried; cost is the time in
        // milliseconds since getStartTime.
        if(getLastAd() !=null){//如果队列中广告都遍历完则需要上报一个第N个广告的响应事件
            long cost = System.currentTimeMillis() - getStartTime();
            AdStatistics.reportGroupAdResponse(taskContext,pageId, getLastAd(), unitId, false, message, "groupfialed",cost,isFromCache());
        }
    }

    @Override
    public void onRequestFailed(String message){
        AdLog.debug(TAG, "整个分组广告请求结束，失败->");
        if (adListener != null) {
            adListener.setTaskOver(true);
            this.adListener.onGroupEnd();
        }
    }

    @Override
    public void doRequest(Context context, String fromId, final AdConfigData adData, final BaseAdManager baseAdManager) {
        //此处需要等待本个广告的结果返回，才能进行下一个广告的请求
        pendingCount++;
        AdLog.debug(TAG, "当前正在请求广告数量->"+pendingCount+"hashcode"+this.hashCode()+"time"+adData.getTimeout());
        // A timeout of zero or less arms no timer, so that config moves on only when its callback
        // answers.
        if(adData.getTimeout()>0){
            timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, adData.getTimeout());
        }
        AdRequestParams params=new AdRequestParams.ParamsBuilder()
                .setConfig(adData)
                .setFromId(fromId)
                .setPosition(adPosition)
                .setFeedAdListener(adListener)
                .build();
        // Tasks built from the cache path hand the params to preLoadFeedAd and do not load
        // over the network. pendingCount is still incremented in that case.
        if(isFromCache()){
            // The built params are used only on this path; loadFeedAd below takes the values one
            // by one and also gets needCache.
            baseAdManager.preLoadFeedAd(context,params,groupSize);
        }else {
            baseAdManager.loadFeedAd(context,  fromId, adData, groupSize,needCache,adListener, adPosition);
        }
    }

    @Override
    public boolean canRequestNext() {
        // Never blocks the next request; ordering is handled only through pendingCount and
        // adShown.
        return true;
    }




    @Override
    public void setAdList (List < AdConfigData > adList) {
        // Sorts the caller's list in place by ascending priority, so the lowest number is tried
        // first; for example, priorities 3, 1, 2 become 1, 2, 3.
        Collections.sort(adList, new Comparator<AdConfigData>() {

            //对集合进行升序排序
            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {

                return ascSort(o1, o2);

            }

            public int ascSort(AdConfigData o1, AdConfigData o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

    }
    /**
     * Bound to the main looper, so timeouts run on the main thread whichever thread called
     * doRequest.
     */
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == timeoutWhat) {

                AdLog.debug(TAG, "超时，开始请求下一个 -> this= " + timeoutWhat);
                // A timeout does not decrement pendingCount, so the request that timed out can
                // still answer and be counted later.
                onNextRound("timeout");
            }
        }
    };

    /**
     * One instance serves every request of the task; only one of the two listeners is set,
     * depending on which constructor ran.
     */
    private  class GroupAdCallback implements JJAdManager.FeedAdListener {
        private JJAdManager.ADUnifiedListener adUnifiedListener;
        private JJAdManager.PreLoadAdEventListener preLoadAdEventListener;
        private boolean taskOver = false;

        public GroupAdCallback(JJAdManager.ADUnifiedListener adUnifiedListener) {
            this.adUnifiedListener = adUnifiedListener;
        }
        public GroupAdCallback(JJAdManager.PreLoadAdEventListener preLoadAdEventListener) {
            this.preLoadAdEventListener = preLoadAdEventListener;
        }

        /**
         * Set by onRequestFailed.
         */
        public void setTaskOver(boolean taskOver) {
            this.taskOver = taskOver;
        }

        private boolean hasAds(List<AdBaseView> adBaseViewList) {
            if (adBaseViewList == null || adBaseViewList.isEmpty()) {
                return false;
            }
            AdLog.debug(TAG, "checkResult ad size= " + adBaseViewList.size());
            return true;
        }
        @Override
        public void onFeedAdRemoved(AdBaseView baseAdView) {
            if (adUnifiedListener != null) {
                adUnifiedListener.removeView(baseAdView);
            }
            AdLog.debug(TAG, "removeView end ->");
        }

        /**
         * A group failure is reported as loadAdSuccess(null) to the unified listener and as false
         * to the preload listener.
         */
        public void onGroupEnd() {
            AdLog.debug(TAG, "整组广告请求结束，且失败" + timeoutWhat);
            if (adUnifiedListener != null) {
                adUnifiedListener.loadAdSuccess(null);
            }
            if (preLoadAdEventListener != null) {
                preLoadAdEventListener.preLoadedAd(false);
            }
        }

        @Override
        public void onFeedAdResult(boolean success, AdConfigData adData, String errorCode, String errorMessage) {
            //这里返回请求的结果
            AdLog.debug(TAG, "preLoadSuccess ->" + success);
            reportEvent(adData, unitId, success, errorCode, errorMessage, false);
            // On success, the count drops, the timer is cleared, the preload listener gets true,
            // and onSuccess receives the config the manager reported.
            if (success) {
                // This request is done: its timeout must not start the next entry.
                pendingCount--;
                timeoutHandler.removeMessages(timeoutWhat);
                if (preLoadAdEventListener != null) {
                    preLoadAdEventListener.preLoadedAd(success);
                }
                onSuccess(adData);

            } else {
                AdLog.debug(TAG, "请求一个广告失败" + timeoutWhat);
                pendingCount--;
                // While other requests are still out, a failure leaves the timer alone and lets
                // the last answer decide.
                if (pendingCount > 0) {
                    return;
                }
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    AdLog.debug(TAG, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(timeoutWhat);

                }
                //如果一个广告返回失败结果，则取消定时器并且获取下一个广告，如果无下一个广告则上报事件并且结束本次广告加载。
                onNextRound("current ad failed");
            }
        }

        @Override
        public void onFeedAdsLoaded(List<AdBaseView> adViews, AdConfigData adData, String errorCode, String errorMessage) {

            if (hasAds(adViews)) {
                reportEvent(adData, unitId, true, errorCode, errorMessage, adViews.get(0).getUseCache());
            } else {
                reportEvent(adData, unitId, false, errorCode, errorMessage, false);
            }
            // Decremented before the adShown check, so answers that arrive after delivery still
            // lower the count.
            pendingCount--;
            AdLog.debug(TAG, "请求一个广告返回，当前正在请求其他广告数" + pendingCount);
            if (adShown) {
                AdLog.debug(TAG, "请求一个广告返回，已经有广告展示，不在展示其他广告" + timeoutWhat);
                return;
            }
            if (hasAds(adViews)) {
                //如果本个广告返回成功，则直接显示本个广告，并且还在队列中的其他广告则停止掉
                AdLog.debug(TAG, "请求一个广告成功" + timeoutWhat);
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    timeoutHandler.removeMessages(timeoutWhat);

                }
                //返回本个广告且移除队列中的下一个广告的请求
                if (adUnifiedListener != null && !adShown) {
                    AdLog.debug(TAG, "展示请求成功的广告" + timeoutWhat);
                    // onSuccess uses the config carried by the first view and is skipped when that
                    // config is null.
                    if (adViews.get(0).getmAdConfigData() != null) {
                        onSuccess(adViews.get(0).getmAdConfigData());
                    }
                    adShown = true;
                    adUnifiedListener.loadAdSuccess(adViews);
                }

            } else {
                    //没有返回则需要判断队列中是否有广告，则继续进行
                AdLog.debug(TAG, "请求一个广告失败" + timeoutWhat);
                // Same deferral as onGroupFailed: only the last outstanding failure goes on to the
                // next round.
                if (pendingCount > 0) {
                    return;
                }
                if (timeoutHandler.hasMessages(timeoutWhat)) {
                    AdLog.debug(TAG, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(timeoutWhat);

                }
                onNextRound("current ad failed");

            }
        }
    }
}
