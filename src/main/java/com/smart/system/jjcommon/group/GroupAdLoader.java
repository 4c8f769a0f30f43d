/*
 * Loads the ads of one group as a SerialRequestTask and delivers the first banner that arrives.
 * doRequest starts one entry's load and arms a main-thread timeout, and GroupAdCallback receives
 * the result. pendingCount counts loads still outstanding, and onNextRound is called from the
 * timeout or from a failure when nothing else is pending. adShown marks that a view was handed
 * over; after that, results are only reported. The first constructor serves an AdEventListener
 * through loadBannerAd; the second serves a PreLoadAdEventListener and uses preLoadBannerAd when
 * fromCache is set.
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

public class GroupAdLoader extends SerialRequestTask
{
    private String tag = GroupAdLoader.class.getSimpleName();
    /**
     * Raised by doRequest and lowered by each result callback; while it is above zero, failures
     * and onGroupFailed return early and wait for the remaining results.
     */
    private int pendingCount = 0;
    /**
     * Set once a loaded view is passed to the AdEventListener; after that, results are still
     * reported but trigger nothing else.
     */
    private boolean adShown = false;
    //合缝广告事件回调对象
    private GroupAdCallback callback;
    private String adUnitId;
    private String sceneId;
    /**
     * Used as Message.what for the timeout, so hasMessages and removeMessages match only this
     * loader's timeout messages.
     */
    private int requestHash = this.hashCode();
    private Context hostContext;
    protected AdPosition adPosition;
    /**
     * Bound to the main looper, so the timeout and each posted onNextRound run on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            if (msg.what == requestHash) {
                AdLog.log(tag, "超时，开始请求下一个 -> this= " + requestHash);
                onNextRound("timeout");
            }
        }
    };
    /**
     * 以回调方式的请求对象构造函数
     */
    public GroupAdLoader(Context context, String adUnitId, String sceneId
            , JJAdManager.AdEventListener adEventListener, AdPosition adPosition)
    {
        super(context, adUnitId, sceneId);
        this.hostContext = context;
        this.adUnitId = adUnitId;
        this.sceneId = sceneId;
        this.callback = new GroupAdCallback(adEventListener);
        this.adPosition = adPosition;
    }

    /**
     * 以下载调度请求为发起请求对象构造函数
     */
    public GroupAdLoader(Context context, String adUnitId, String sceneId
            , JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean fromCache)
    {
        super(context, adUnitId, sceneId);
        this.hostContext = context;
        this.adUnitId = adUnitId;
        this.sceneId = sceneId;
        // Only preLoadListener is set in this mode, so click, close and exposure events go
        // nowhere.
        this.callback = new GroupAdCallback(listener);
        this.adPosition = adPosition;
        // fromCache makes doRequest use preLoadBannerAd instead of loadBannerAd.
        setFromCache(fromCache);
    }

    @Override
    public void onGroupFailed(String message){
        AdLog.log(tag,"没有下一个广告可请求 onError -> 当前正在请求的广告"+(pendingCount));
        // A load that is still outstanding may yet succeed, so the group is not failed until the
        // last one returns.
        if (pendingCount>0){
            return;
        }
        AdLog.log(tag,"请求广告失败 ->"+hashCode());
        if (handler.hasMessages(requestHash)){
            AdLog.log(tag,"请求广告失败 ->移除消息");
            handler.removeMessages(requestHash);
        }
        onRequestFailed(message);
        // Reporting needs the last requested config; time is in milliseconds since the start time,
        // so a start at 1000 and a current time of 4200 give 3200.
        if (getLastAd()!=null){
            long time = System.currentTimeMillis() - getStartTime();
            //统计：组别广告请求
            AdStatistics.reportGroupAdResponse(hostContext,sceneId, getLastAd(), adUnitId
                    , false, message, "groupfialed", time, isFromCache());
        }
    }

    @Override
    public void doRequest(final Context context, final String fromId, final AdConfigData configData, BaseAdManager adManager)
    {

        // Incremented before the load starts, so a callback that arrives during the load call
        // still finds this request counted.
        pendingCount+=1;
        AdLog.log(tag,"当前正在请求广告数量->"+pendingCount+"hashcode"+hashCode()+"delaytime="+configData.getTimeout());
        // A timeout of 0 or less arms no timer, and the group then moves on only when this load
        // reports back; a value of 3000 posts the message 3000 ms later.
        if (configData.getTimeout()>0){
            handler.sendEmptyMessageDelayed(requestHash, configData.getTimeout());
        }

        // The params carry the callback and position for the preload path; the direct path passes
        // the same values as separate arguments.
        AdRequestParams params = new AdRequestParams.ParamsBuilder()
                .setConfig(configData)
                .setFromId(fromId)
                .setPosition(adPosition)
                .setBannerListener(callback).build();
        if (isFromCache()) {
            adManager.preLoadBannerAd(context, params, 1);
        }else{
            adManager.loadBannerAd(hostContext, adUnitId, configData, callback, adPosition);
        }
    }

    @Override
    public void setAdList(List<AdConfigData> list)
    {
        // Sorts the given list in place, ascending by priority: priorities 3, 1, 2 become 1, 2, 3.
        Collections.sort(list, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {
                return compareByPriority(o1, o2);
            }

            private int compareByPriority(AdConfigData lhs, AdConfigData rhs)
            {
                return lhs.getPriority() - rhs.getPriority();
            }

        });
    }

    @Override
    public void onRequestFailed(String message)
    {
        AdLog.log(tag,"整个分组广告请求结束，失败->");
        // Reached from onGroupFailed; notifyGroupFailed tells whichever listener this loader was
        // built with.
        if (callback != null) {
            callback.notifyGroupFailed();
        }
    }

    @Override
    public boolean canRequestNext()
    {
        // Sets no limit, so the next entry may always be requested.
        return true;
    }

    /**
     *BannerAdListener实现回调
     */
    private class GroupAdCallback implements JJAdManager.BannerAdListener{
        //合缝广告事件回调对象
        private JJAdManager.AdEventListener listener;
        //请求广告事件回调对象
        private JJAdManager.PreLoadAdEventListener preLoadListener;


        //请求广告回调方式构造函数
        public GroupAdCallback(JJAdManager.AdEventListener listener){
            this.listener = listener;
        }
        //下载调度以请求广发起回调方式构造函数
        public GroupAdCallback(JJAdManager.PreLoadAdEventListener preLoadListener){
            this.preLoadListener = preLoadListener;
        }

        @Override
        public void onBannerClick()
        {
            AdLog.log(tag, "onAdClick ->");
            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onBannerClose(){
            AdLog.log(tag, "onAdClose ->");
            if (listener != null) {
                listener.onAdClose();
            }
        }

        //整个分组广告请求结束，且失败
        public void notifyGroupFailed(){
            // Each constructor sets only one of listener and preLoadListener, so at most one of
            // the two calls below fires.
            AdLog.log(tag,"整组广告请求结束，且失败"+requestHash);
            if (listener !=null){
                listener.onError();
            }

            // 下载调度接口回调
            if (preLoadListener!=null){
                preLoadListener.preLoadedAd(false);
            }
        }

        //单个广告请求失败后回调
        @Override
        public void onBannerError(AdConfigData adConfigData, String code, String message)
        {
            AdLog.log(tag,"请求一个广告失败"+requestHash);
            // Every single failure is reported before any state is checked, even after an ad was
            // shown.
            reportEvent(adConfigData, adUnitId, false, code, message, false);

            pendingCount-=1;
            if (adShown){
                AdLog.log(tag,"请求一个广告返回，已经有广告展示，不在展示其他广告"+requestHash);
                return;
            }
            if (pendingCount>0){
                return;
            }
            if (handler.hasMessages(requestHash)){
                AdLog.log(tag,"请求一个广告失败 ->移除消息");
                handler.removeMessages(requestHash);
            }


            // Posted rather than called directly, so onNextRound runs on the main thread after
            // this callback returns.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    onNextRound("current ad failed");
                }
            });
        }

        @Override
        public void onBannerShow(){
            AdLog.log(tag, "onADExposure ->");
            if (listener != null) {
                listener.onADExposure();
            }
        }

        @Override
        public void onBannerLoaded(AdBaseView adBaseView)
        {
            // Reported only when the view and its config both exist; a null view is handled
            // further down as a failure.
            if (adBaseView != null && adBaseView.getmAdConfigData() != null) {
                reportEvent(adBaseView.getmAdConfigData(), adUnitId, true, "0", "success", adBaseView.getUseCache());
            }

            pendingCount-=1;
            AdLog.log(tag,"请求一个广告返回，当前正在请求其他广告数"+pendingCount);
            if (adShown){
                AdLog.log(tag,"请求一个广告返回，已经有广告展示，不在展示其他广告"+requestHash);
                return;
            }
            // A non-null view ends this request's part: the timeout is removed and the method
            // returns, even in preload mode, where listener is null and nothing is delivered.
            if (adBaseView!=null){
                AdLog.log(tag,"请求一个广告成功"+requestHash);

                if (handler.hasMessages(requestHash)){
                    handler.removeMessages(requestHash);
                }

                if (listener!=null&&!adShown){
                    AdLog.log(tag,"展示请求成功的广告"+requestHash);
                    if (adBaseView.getmAdConfigData() != null) {
                        // onSuccess runs and adShown is set before listener.onAdLoaded, so results
                        // that arrive during that call already see adShown as true.
                        onSuccess(adBaseView.getmAdConfigData());
                    }
                    adShown = true;

                    listener.onAdLoaded(adBaseView);

                }
                return;
            }

            //不在发起新的请求
            if (pendingCount>0){
                return;
            }

            // Reached with a null view and no other load pending, and from here it follows the
            // same path as onBannerError.
            if (handler.hasMessages(requestHash)){
                AdLog.log(tag,"请求一个广告失败 ->移除消息");
                handler.removeMessages(requestHash);
            }


            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    onNextRound("current ad failed");
                }
            });

        }

        //预加载结果回调
        @Override
        public void onBannerResult(boolean loadSuccess, AdConfigData config, String errorCode, String errorMsg)
        {
            AdLog.log(tag,"preLoadSuccess ->"+loadSuccess);

            // Preload result from the manager, reported whether it succeeded or not.
            reportEvent(config, adUnitId, loadSuccess, errorCode, errorMsg, false);

            //请求广告回调返回
            if (loadSuccess) {
                // This request is done: its timeout must not start the next entry.
                pendingCount-=1;
                handler.removeMessages(requestHash);
                // On success the next entry is not requested: the preload listener gets true and
                // onSuccess records the config.
                if (preLoadListener!=null){
                    preLoadListener.preLoadedAd(loadSuccess);
                }
                onSuccess(config);

                return;
            }
            // A failure follows the same path as onBannerError: it waits while other loads are
            // pending, and otherwise clears the timeout and posts onNextRound.
            pendingCount-=1;

            if (adShown){
                AdLog.log(tag,"请求一个广告返回，已经有广告展示，不在展示其他广告"+requestHash);
                return;
            }

            //不在发起新的请求
            if (pendingCount>0){
                return;
            }

            if (handler.hasMessages(requestHash)){
                AdLog.log(tag,"请求一个广告失败 ->移除消息");
                handler.removeMessages(requestHash);
            }
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    onNextRound("current ad failed");
                }
            });
        }
    }

}
