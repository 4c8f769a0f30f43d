/*
 * Supplies the banner-specific hooks of a ParallelRequestTask. createListener gives each config
 * entry its own GroupAdListener, and doRequest loads the entry with loadBannerAd. GroupAdListener
 * passes load results to the inherited handleSuccess and handleFail, and it drops click, close,
 * error and exposure events once isTaskInterrupted reports its entry. notifyListener and
 * notifyListenerFail deliver to the AdEventListener, taking the view from the one-slot cache when
 * useCache is set. context, scene, groupKey, position, cachedAd and finished are inherited fields.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;

public class GroupBannerAdTask extends ParallelRequestTask<AdBaseView> {
    public GroupBannerAdTask(Context context, String scene, String groupKey
            , JJAdManager.AdEventListener adEventListener, AdPosition adPosition)
    {
        this.context = context;
        this.scene = scene;
        this.groupKey = groupKey;
        this.adListener = adEventListener;
        this.position = adPosition;

        // The tag field initializer has already run at this point, so getLogTag returns
        // "GroupBannerAdTask" unless a subclass overrides it.
        tag = getLogTag();
    }

    protected String getLogTag()
    {
        return tag;
    }

    @Override
    protected AdResponseListener createListener(AdConfigData data)
    {
        // Each entry gets its own listener, so a callback can be matched to its entry through
        // adData while every listener forwards to the same outer AdEventListener.
        AdResponseListener li = new GroupAdListener(data, adListener);
        AdLog.log(tag, "groupAdEventListener= " + li);
        return li;
    }

    @Override
    protected void doRequest(BaseAdManager adManager, AdConfigData data, AdResponseListener li)
    {
        AdLog.log(tag, "requestAd -> adData= " + data + " this= " + hashCode());
        // The cast relies on li coming from createListener, whose GroupAdListener implements
        // BannerAdListener.
        adManager.loadBannerAd(context, scene, data, (JJAdManager.BannerAdListener)li, position);
    }

    @Override
    protected void notifyListenerFail(AdResponseListener li, boolean useCache)
    {
        AdLog.log(tag, "requestFail -> mCacheAdBaseView= " + cachedAdView);
        AdLog.log(tag, "returnFail -> li= " + li + ", isCache= " + useCache);
        // With a cached result the outer adListener is told directly; otherwise the error goes
        // through the listener passed in (the caller's, from handleFail).
        if(useCache) {
            if(adListener != null) {
                adListener.onError();
            }
        }
        else {
            // The instanceof check lets li be any AdResponseListener; only one that is also an
            // AdEventListener is notified.
            if(li instanceof JJAdManager.AdEventListener) {
                ((JJAdManager.AdEventListener)li).onError();
            }
        }

    }

    @Override
    protected void notifyListener(AdResponseListener li, AdBaseView baseView, boolean useCache)
    {
        AdLog.log(tag, "requestSuccess -> mCacheAdBaseView= " + cachedAdView);
        AdLog.log(tag, "returnSuccess -> li= " + li + ", isCache= " + useCache);
        // With a cached result, the cached view is delivered instead of the baseView argument.
        if(useCache) {
            if(adListener != null) {
                adListener.onAdLoaded(cachedAdView);
            }
        }
        else {
            if(li instanceof JJAdManager.AdEventListener) {
                ((JJAdManager.AdEventListener)li).onAdLoaded(baseView);
            }
        }
    }

    @Override
    protected boolean hasCache()
    {
        // Either half being set counts as a cache, so a view cached with a null config still
        // counts.
        return cachedAd != null || cachedAdView != null;
    }

    @Override
    protected void cacheResult(AdConfigData adData, AdBaseView adBaseView)
    {
        AdLog.log(tag, "addRequestCache ->");
        // Holds one slot, so a later result replaces the earlier one.
        cachedAd = adData;
        cachedAdView = adBaseView;
    }

    @Override
    protected void clearCache()
    {
        AdLog.log(tag, "removeRequestCache ->");
        cachedAd = null;
        cachedAdView = null;
    }

    /**
     * Outer listener that receives loaded views, errors, clicks, closes and exposures.
     */
    private JJAdManager.AdEventListener adListener;
    private AdBaseView cachedAdView;
    private String tag = "GroupBannerAdTask";

    private class GroupAdListener implements JJAdManager.BannerAdListener
    {
        /**
         * The entry this listener was created for; it is used to ask isTaskInterrupted and is
         * passed to handleFail and handleSuccess.
         */
        private AdConfigData adData;
        //合缝广告事件回调对象
        private JJAdManager.AdEventListener listener;
        public GroupAdListener(AdConfigData adData, JJAdManager.AdEventListener listener)
        {
            this.adData = adData;
            this.listener = listener;
        }

        @Override
        public void onBannerClick()
        {
            AdLog.log(tag, "onAdClick ->");
            if(isTaskInterrupted(adData)) {
                AdLog.log(tag, "onAdClick -> interrupted");
                return;
            }

            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onBannerClose()
        {
            AdLog.log(tag, "onAdClose ->");
            if(isTaskInterrupted(adData)) {
                AdLog.log(tag, "onAdClose -> interrupted");
                return;
            }

            if (listener != null) {
                listener.onAdClose();
            }
        }

        @Override
        public void onBannerError(AdConfigData config, String errorCode, String errorMessage)
        {
            AdLog.log(tag, String.format("onError -> mTaskOver= %b, adData= %s", finished, adData));
            // Reported before the interruption check, so failures of an interrupted entry still
            // reach the statistics.
            reportEvent(config, scene, false, errorCode, errorMessage, false);

            if(isTaskInterrupted(adData)) {
                AdLog.log(tag, "onError -> interrupted");
                return;
            }

            handleFail(adData, listener);

            AdLog.log(tag, "onError end ->");
        }

        @Override
        public void onBannerShow()
        {
            AdLog.log(tag, "onADExposure ->");
            if(isTaskInterrupted(adData)) {
                AdLog.log(tag, "onADExposure -> interrupted");
                return;
            }

            if (listener != null) {
                listener.onADExposure();
            }
        }

        @Override
        public void onBannerLoaded(AdBaseView adBaseView)
        {
            AdLog.log(tag, String.format("onAdLoaded -> mTaskOver= %b, adData= %s", finished, adData));

            // Unlike the other callbacks, this one has no interruption check, and a null view is
            // passed on to handleSuccess as well.
            if(adBaseView != null && adBaseView.getmAdConfigData() != null) {
                reportEvent(adBaseView.getmAdConfigData(), scene, true, "0", "success", adBaseView.getUseCache());
            }

            handleSuccess(adBaseView, adData, listener);

            AdLog.log(tag, "onAdLoaded end");
        }

        @Override
        public void onBannerResult(boolean loadSuccess, AdConfigData config, String errorCode, String errorMessage)
        {
            // Only failures are acted on; a successful result is ignored here.
            if(!loadSuccess) {
                handleFail(adData ,listener);
            }
        }
    }
}
