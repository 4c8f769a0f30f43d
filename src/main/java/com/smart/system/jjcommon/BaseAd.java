/*
 * Base class for ad loaders of type T that sits between a shared cache, AdCachePool, and a partner
 * request path that subclasses supply by overriding loadAdFromPartner, showAd and onAdCached.
 * loadAdWithCache reports a cached result to the listeners when enough ads are cached, and
 * otherwise asks the partner for one ad. tryShowCachedAd takes ready ads from the cache and passes
 * them to showAd. Partner results come back through handleAdViews, handleAdView or showAdDone,
 * which clear the loading flag, notify the feed or banner listener and then call internalPreLoadAd
 * to top the cache back up to the configured minCacheCount.
 */
package com.smart.system.jjcommon;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAd<T> {
    /**
     * Set to false by the result handlers when an internal preload or a prepare-load finishes; it
     * is passed to internalPreLoadAd as its preloading argument, so a refill is only requested
     * while this is false.
     */
    public boolean loading = false; //是否正在请求接口
    /**
     * The value -1 means no load has been timed yet, and getElapsedTime returns 0 in that case.
     */
    protected long loadTime = -1;//开始加载时间点

    //记录开始加载的时间点
    protected void setLoadTime() {
        loadTime = System.currentTimeMillis();
    }

    protected long getLoadTime() {
        return loadTime;
    }

    /*
    * 获取已花费时间
    * */
    protected long getElapsedTime() {
        // Without this guard, an untimed loader would report the whole epoch time in milliseconds
        // as its elapsed time.
        if (loadTime == -1) {
            return 0;
        }
        long elapsedTime = System.currentTimeMillis() - loadTime;

        AdLog.d("BaseAd","request time= "+elapsedTime);
        return System.currentTimeMillis() - loadTime;
    }

    /**
     * 销毁广告
     */
    public abstract void destroyAd();

    /**
     * 页面恢复时调用
     */
    public abstract void onResume();

    /**
     * 页面暂停时调用
     */
    public abstract void onPause();



    /**
     * 缓存数量小于设置的最小缓存数量时，主动进行预请求，补充缓存
     */
    public void internalPreLoadAd(Context context, AdRequestParams adRequestParams, boolean preloading) {
        AdLog.d(this.getClass().getSimpleName(),"internalPreLoadAd...主动预加载广告。。preLoading="+preloading);
        AdLog.d(this.getClass().getSimpleName(),"internalPreLoadAd...主动预加载广告。adConfig"+adRequestParams.getConfig().adId+""+
                adRequestParams.getConfig().cacheEnabled+""+adRequestParams.getConfig().preloadEnabled+""+ adRequestParams.getConfig().minCacheCount);
        // Each disabled switch stops the refill: caching off, preloading off, or a minimum of zero
        // or less.
        if (!adRequestParams.getConfig().cacheEnabled) { //配置文件不开启广告缓存
            return;
        }
        if (!adRequestParams.getConfig().preloadEnabled) { //配置文件不开启广告预加载
            return;
        }
        if (adRequestParams.getConfig().minCacheCount <= 0) { //配置文件最小缓存数小于等于0则不预加载
            return;
        } else if (!preloading) { //如果当前不是预加载,则请求接口补充缓存
            // The request tops the cache up to the minimum. For example, with minCacheCount 3 and
            // 1 cached ad, it asks for 2 ads with fromCache false and preloading true.
            int cachedAdCount = AdCachePool.getCachedAdCount(adRequestParams.getConfig());
            if ( (adRequestParams.getConfig().minCacheCount - cachedAdCount) > 0 ) {
                loadAdFromPartner(adRequestParams, context, adRequestParams.getConfig().minCacheCount - cachedAdCount, false, true);
            }
        }
    }

    /**
     * 加载广告时默认先取缓存的，没有再去请求接口
     */
    public void loadAdWithCache(Context context, AdRequestParams adRequestParams) {
        AdLog.d(this.getClass().getSimpleName(), "" + loading);

        AdLog.d(this.getClass().getSimpleName(), "" + adRequestParams.getConfig().cacheEnabled + "" + adRequestParams.getConfig().minCacheCount);

        // When caching is off or the minimum is zero or less, every listener that is set gets a
        // failure result, and no request is made.
        if (!adRequestParams.getConfig().cacheEnabled || adRequestParams.getConfig().minCacheCount <= 0) { //配置文件不支持缓存,直接返回并回调业务层
            if (adRequestParams.getFeedAdListener() != null) {
                adRequestParams.getFeedAdListener().onFeedAdResult(false, adRequestParams.getConfig(), "0", "cache switch is closed");
            }
            if (adRequestParams.getBannerListener() != null) {
                adRequestParams.getBannerListener().onBannerResult(false, adRequestParams.getConfig(), "0", "cache switch is closed");
            }
            if (adRequestParams.getDrawAdListener() != null) {
                adRequestParams.getDrawAdListener().onDrawAdResult(false, adRequestParams.getConfig(), "0", "cache switch is closed");
            }
            return;
        }

        int cachedAdCount = AdCachePool.getCachedAdCount(adRequestParams.getConfig());
        // Any shortfall below the minimum, even a single ad, triggers a request for exactly one ad
        // marked fromCache, instead of a request for the whole shortfall.
        if ( (adRequestParams.getConfig().minCacheCount - cachedAdCount) > 0 ) {
            //缓存数量小于配置文件的最小缓存数量，则请求广告
            loadAdFromPartner(adRequestParams, context, 1, true, false);
        } else {
            //缓存已有数据
            if (adRequestParams.getFeedAdListener() != null) {
                adRequestParams.getFeedAdListener().onFeedAdResult(true, adRequestParams.getConfig(), "0", "cache had data");
            }
            if (adRequestParams.getBannerListener() != null) {
                adRequestParams.getBannerListener().onBannerResult(true, adRequestParams.getConfig(), "0", "cache had data");
            }
            if (adRequestParams.getDrawAdListener() != null) {
                adRequestParams.getDrawAdListener().onDrawAdResult(true, adRequestParams.getConfig(), "0", "cache had data");
            }
        }
    }

    /**
     * 从缓存取出广告
     */
    public boolean tryShowCachedAd(Context context, int count, AdConfigData config, AdRequestParams adRequestParams) {
        // Calls the pool up to count times and skips null results. With count 3 and 2 cached ads,
        // the list gets 2 ads. With count 0 or an empty pool, no ads are collected and the method
        // returns false without calling showAd.
        List<T> listAdsCache = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AdCachePool.CachedAd cachedAd = AdCachePool.takeCachedAd(config);

            if (cachedAd != null) {
                AdLog.d(this.getClass().getSimpleName(), "从缓存取出一个可以展示的广告");
                // The pool hands back an untyped ad that is cast unchecked to T, so the cache for
                // this config must only hold ads of this loader's type.
                listAdsCache.add( (T) cachedAd.getAd());
            }
        }

        if (listAdsCache.size() > 0) {
            AdLog.d(this.getClass().getSimpleName(), "从缓存取出了可以展示的广告");
            // The three flags mark this list as cached data rather than a fresh request, a
            // prepare-load or a preload.
            showAd(listAdsCache, context, adRequestParams, false,false, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载更多的广告(有需要的时候由子类自己重写)
     */
    public void loadAdFromPartner(AdRequestParams adRequestParams, Context context, int count, boolean fromCache, boolean preloading) {

    }

    /**
     * 加载成功
     */
    public void showAd(List<T> listAdsCache, Context context, AdRequestParams adRequestParams, boolean fromRequest,
                            boolean prepareLoaded,boolean preloading) {

    }

    /**
     * 有需要的时候由子类自己重写
     */
    public void onAdCached(AdConfigData config, T adView) {

    }

    /*回调信息流相关方法*/
    public void handleAdViews(Context context, AdRequestParams adRequestParams, boolean prepareLoaded, List<AdBaseView> listAdViewsCache, boolean internalPreLoad, boolean preloading) {
        AdLog.d("BaseAd","loadFeedAdDone ->..."+"internalPreLoad="+internalPreLoad+"prepareLoaded="+prepareLoaded);
        // Only preload and prepare-load results end the loading state; an ordinary result leaves
        // the flag as it is.
        if (internalPreLoad||  prepareLoaded ) {
            loading = false;
        }

        if (adRequestParams.getFeedAdListener() != null) {
            // A prepare-load only reports success, while a normal load hands over the views. An
            // internal preload tells the listener nothing, because its ads only refill the cache.
            if(prepareLoaded){
                adRequestParams.getFeedAdListener().onFeedAdResult(true, adRequestParams.getConfig(), "0", "success");

            } else if (!internalPreLoad) {
                AdLog.d("BaseAd","loadFeedAdDone ->..."+"internalPreLoad="+internalPreLoad);
                adRequestParams.getFeedAdListener().onFeedAdsLoaded(listAdViewsCache, adRequestParams.getConfig(), "0", "success");
            }
            // Views that never reached the screen are torn down, and the partner ad inside each
            // one is passed to onAdCached so a subclass can reuse it. This check runs only when a
            // feed listener is set.
            for (AdBaseView adBaseView : listAdViewsCache) {
                if (!adBaseView.isShowedOnScreen()) {
                    AdLog.d(this.getClass().getSimpleName(), "on ExpFeedAdLoaded: show View failed");
                    adBaseView.destoryViewAddScreenFailed();
                    if (adBaseView.getPartnerAd() != null) {
                        adBaseView.onDestroy();
                        onAdCached(adRequestParams.getConfig(), (T) adBaseView.getPartnerAd());
                    }
                }
            }
        }
        // Only an ordinary, user-facing load triggers a refill. Preload and prepare-load results
        // never start another preload, so refills cannot chain.
        if(!prepareLoaded &&!internalPreLoad && !preloading){
            internalPreLoadAd(context, adRequestParams, loading);
        }
    }

    /*回调banner相关方法*/
    public void handleAdView(Context context, AdRequestParams adRequestParams, boolean prepareLoaded, AdBaseView adView, T ad, boolean internalPreLoad, boolean preloading) {
        if (internalPreLoad|| prepareLoaded) {

            loading = false;
        }

        if (adRequestParams.getBannerListener() != null) {
            if (prepareLoaded){
                adRequestParams.getBannerListener().onBannerResult(true, adRequestParams.getConfig(), "0", "success");
            } else if (!internalPreLoad) {
                // A normal banner load with no view is reported as a banner error rather than
                // passed on as a null view.
                if (adView == null) {
                    adRequestParams.getBannerListener().onBannerError(adRequestParams.getConfig(), "0", "adBaseView is null");
                } else {
                    adRequestParams.getBannerListener().onBannerLoaded(adView);
                }
            }
        }
        if(!prepareLoaded &&!internalPreLoad && !preloading){
            internalPreLoadAd(context, adRequestParams, loading);
        }
    }

    /*回调banner相关方法*/
    public void showAdDone(Context context, AdRequestParams adRequestParams, boolean prepareLoaded, AdBaseView adView, T ad, boolean internalPreLoad, boolean preloading) {
        // Works like handleAdView, but it passes adView to onBannerLoaded without checking it for
        // null.
        if (internalPreLoad|| prepareLoaded) {
            loading = false;
        }

        if (adRequestParams.getBannerListener() != null) {
            if (prepareLoaded){
                adRequestParams.getBannerListener().onBannerResult(true, adRequestParams.getConfig(), "0", "success");
            } else if (!internalPreLoad) {
                adRequestParams.getBannerListener().onBannerLoaded(adView);
            }
        }
        if(!prepareLoaded &&!internalPreLoad && !preloading){
            internalPreLoadAd(context, adRequestParams, loading);
        }
    }

}
