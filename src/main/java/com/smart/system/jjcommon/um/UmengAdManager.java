/*
 * Satisfies the BaseAdManager contract without loading anything: each of the five load methods
 * hands its listener straight to a base-class error helper with an empty message, and the other
 * overrides are empty. One instance is created on the first getInstance call, guarded by
 * double-checked locking, while peekInstance returns it, or null, without creating it.
 */
package com.smart.system.jjcommon.um;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;

/**
 * 友盟广告管理，各类广告请求均直接回调失败，不保存广告
 */
public class UmengAdManager extends BaseAdManager {
    /**
     * volatile makes the write in getInstance visible to threads that skip the lock.
     */
    private static volatile UmengAdManager sInstance;

    private UmengAdManager() {
    }

    public static UmengAdManager getInstance() {
        if (sInstance == null) {
            synchronized (UmengAdManager.class) {
                if (sInstance == null) {
                    sInstance = new UmengAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Lets code act on this manager only if something has already asked for it.
     */
    public static UmengAdManager peekInstance() {
        return sInstance;
    }

    @Override
    public void initSdk(Context context, AdConfigData config) {
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup container, AdConfigData config,
                             JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition pos) {
        notifySplashError(activity, listener, "");
    }

    @Override
    public void loadFeedAd(Context context, String posId, AdConfigData config, int requestNum, boolean progressbar,
                           JJAdManager.FeedAdListener listener, AdPosition adPosition) {
        // requestNum and progressbar are ignored; the config goes to the error helper along with
        // the listener.
        notifyFeedError(listener, "", config);
    }

    @Override
    public void loadBannerAd(Context context, String posId, AdConfigData config,
                             JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        notifyBannerError(listener, "", config);
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfigData config,
                                   JJAdManager.BannerAdListener listener, AdPosition adPosition) {
        notifyInterstitialError(listener, "", config);
    }

    @Override
    public void loadRewardAd(Context context, String posId, AdConfigData config,
                             JJAdManager.AdStatusListener listener, boolean load) {
        notifyRewardError(listener, "", config);
    }

    /**
     * No ad is kept per posId, so these lifecycle calls have nothing to act on.
     */
    @Override
    public void onPause(String posId) {
    }

    @Override
    public void onResume(String posId) {
    }

    @Override
    public void destroyAd(String posId) {
    }
}
