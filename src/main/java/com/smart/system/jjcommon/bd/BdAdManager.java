/*
 * Singleton BaseAdManager for the "bd" channel that requests no ads. Every load method
 * (interstitial, feed, banner, splash, reward) reports failure at once through the matching
 * notify*Error helper with an empty message. initSdk only records, under a lock, that
 * initialization happened, and only when checkSdkAvailable reported the class as available.
 * destroyAd, onResume and onPause look up a BaseAd in adMap by uuid and forward the call to it if
 * one is present.
 */
package com.smart.system.jjcommon.bd;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.Map;
import java.util.WeakHashMap;

public class BdAdManager extends BaseAdManager {
    private static volatile BdAdManager sInstance;

    private boolean sdkInitialized;

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor logs it.
     */
    private boolean mIsSupportBdSdk = checkSdkAvailable();

    /**
     * Keys are held weakly, so an entry can disappear once its uuid string is no longer strongly
     * referenced elsewhere. Lookups must therefore tolerate a missing entry.
     */
    private Map<String, BaseAd> adMap = new WeakHashMap<>();

    private BdAdManager() {
        AdLog.d("BdAdManager", "mIsSupportBdSdk = " + mIsSupportBdSdk);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static BdAdManager getInstance() {
        if (sInstance == null) {
            synchronized(BdAdManager.class) {
                if (sInstance == null) {
                    sInstance = new BdAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has been called, and it never creates the instance.
     */
    public static BdAdManager peekInstance() {
        return sInstance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
        initBdSdk(context);
    }

    /**
     * Synchronized, so concurrent initSdk calls cannot both see sdkInitialized as false. The flag
     * is only set once.
     */
    private synchronized void initBdSdk(Context context) {
        if (mIsSupportBdSdk) {
            if (!sdkInitialized) {
                sdkInitialized = true;
                AdLog.d("BdAdManager", "init bd sdk, verson= ");
            }
            AdLog.d("BdAdManager", "" + sdkInitialized);
        } else {
            AdLog.d("BdAdManager", "bd init unsupported.");
        }
    }

     @Override
    public void loadInterstitialAd(final Context context, final String uuid, final AdConfigData config,
                                   final JJAdManager.BannerAdListener bannerAdListener, AdPosition adp) {

        AdLog.d("BdAdManager","getBannerAdView -> BD");
        notifyInterstitialError(bannerAdListener, "", config);
    }

    @Override
    public void loadFeedAd(final Context context, final String uuid, final AdConfigData config, final int adCount,
                           final boolean authorized, final JJAdManager.FeedAdListener listener, AdPosition adp) {

        AdLog.d("BdAdManager","getFeedAdView -> BD");
        notifyFeedError(listener, "", config);
    }

    @Override
    public void loadBannerAd(final Context context, final String uuid, final AdConfigData config,
                             final JJAdManager.BannerAdListener bannerAdListener, final AdPosition adp) {

        AdLog.d("BdAdManager","getInterstitialAdView -> BD");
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

        AdLog.d("BdAdManager","showRewardAd -> BD");
        notifyRewardError(listener, "", config);
    }

    @Override
    public void destroyAd(String uuid){
        AdLog.d("BdAdManager","" + uuid);

        BaseAd ad = adMap.get(uuid);
        // destroyAd removes the entry after destroying the ad, so a second call for the same uuid
        // does nothing.
        if (ad != null) {
            ad.destroyAd();
            adMap.remove(uuid);
        }
    }

    @Override
    public void onResume(String uuid) {
        AdLog.d("BdAdManager", "" + uuid);

        BaseAd ad = adMap.get(uuid);
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public void onPause(String uuid) {
        AdLog.d("BdAdManager", "" + uuid);

        BaseAd ad = adMap.get(uuid);
        if (ad != null) {
            ad.onPause();
        }
    }

    /**
     * Reports whether Class.forName can load the named class. ClassNotFoundException is caught and
     * turned into false, so only that failure is handled here.
     */
    private boolean checkSdkAvailable() {
        try {
            Class.forName("");
            return true;
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
