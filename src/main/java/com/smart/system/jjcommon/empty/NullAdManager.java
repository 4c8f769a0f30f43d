/*
 * Singleton fallback BaseAdManager that supplies no ads. initSdk does nothing. The two preload
 * methods report a failed result to whichever listener is set, and every load method reports an
 * error through the matching notify*Error helper. The lifecycle methods turn a uuid into its list
 * of AdConfigData through AdConfigManager.getConfigMap(), look up a BaseAd in adMap by each
 * config's adId, and forward destroy, resume or pause to each one found.
 */
package com.smart.system.jjcommon.empty;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.AdRequestParams;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.Map;
import java.util.WeakHashMap;

public class NullAdManager extends BaseAdManager {
    private static volatile NullAdManager sInstance;

    /**
     * isSdkSupported returns true, so this field is always true.
     */
    private boolean sdkSupported = isSdkSupported();

    /**
     * Keyed by adId rather than by uuid, with weak keys, so entries can disappear when an id
     * string is no longer referenced elsewhere.
     */
    private Map<String, BaseAd> adMap = new WeakHashMap<>();

    private NullAdManager() {
        AdLog.d("", "" + sdkSupported);
    }

    /**
     * Double-checked locking on the volatile sInstance, so at most one instance is created even
     * when several threads call this at once.
     */
    public static NullAdManager getInstance() {
        if (sInstance == null) {
            synchronized(NullAdManager.class) {
                if (sInstance == null) {
                    sInstance = new NullAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has been called.
     */
    public static NullAdManager peekInstance() {
        return sInstance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
    }

    @Override
    public void preLoadBannerAd(Context context, AdRequestParams requestParams, int adCount) {
        // adCount is ignored: the banner listener, if set, always gets a failed result with empty
        // code and message.
        if (requestParams.getBannerListener() != null) {
            requestParams.getBannerListener().onBannerResult(false, requestParams.getConfig(), "", "");
        }
    }

    @Override
    public void preLoadFeedAd(Context context, AdRequestParams requestParams, int adCount) {
        AdLog.d("", "");
        // Like the banner case, the feed listener gets a failed result and no request is made.
        // With no listener set, the call has no effect.
        if (requestParams.getFeedAdListener() != null) {
            requestParams.getFeedAdListener().onFeedAdResult(false, requestParams.getConfig(), "", "");
        }
    }

    @Override
    public void loadInterstitialAd(final Context context, final String uuid, final AdConfigData config,
                                   final JJAdManager.BannerAdListener bannerAdListener, AdPosition adp) {

        AdLog.d("","");
        notifyInterstitialError(bannerAdListener, "", config);
    }

    @Override
    public void loadFeedAd(final Context context, final String uuid, final AdConfigData config, final int adCount,
                           final boolean authorized, final JJAdManager.FeedAdListener listener, AdPosition adp) {

        AdLog.d("","");
        notifyFeedError(listener, "", config);
    }

    @Override
    public void loadBannerAd(final Context context, final String uuid, final AdConfigData config,
                             final JJAdManager.BannerAdListener bannerAdListener, final AdPosition adp) {

        AdLog.d("","");
        notifyBannerError(bannerAdListener, "", config);
    }

    @Override
    public void loadSplashAd(final Activity activity, final String uuid, final ViewGroup adContainer,
    						 final AdConfigData config, final JJAdManager.LoadSplashListener listener, boolean isAd, AdPosition adp) {

        notifySplashError(activity, listener, "");
    }

    @Override
    public void loadRewardAd(final Context context, final String uuid, final AdConfigData config,
                             final JJAdManager.AdStatusListener listener, boolean isAuthorized) {

        AdLog.d("","");
        notifyRewardError(listener, "", config);
    }

    @Override
    public void destroyAd(String uuid){
        AdLog.d("","" + uuid);

        // One uuid can map to several configs. Each config's ad is destroyed and removed, so
        // repeating the call finds nothing to destroy.
        for (AdConfigData config : AdConfigManager.getConfigMap().get(uuid)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.destroyAd();
                adMap.remove(config.adId);
            }
        }
    }

    @Override
    public void onResume(String uuid) {
        AdLog.d("", "" + uuid);

        // Resume is forwarded to the ad of each config under the uuid. Configs with no entry in
        // adMap are skipped.
        for (AdConfigData config : AdConfigManager.getConfigMap().get(uuid)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void onPause(String uuid) {
        AdLog.d("", "" + uuid);

        // Pause follows the same lookup as onResume, config by config through adMap.
        for (AdConfigData config : AdConfigManager.getConfigMap().get(uuid)) {
            BaseAd ad = adMap.get(config.adId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }

    private boolean isSdkSupported() {
        return true;
    }
}
