/*
 * Singleton entry point of an ad SDK: init records the host's settings, registers network, screen
 * and alarm listeners, loads the cached ad config and refreshes it, and every later request method
 * is ignored until that has run. Each request refreshes the channel, clears the daily mixed-ad
 * exposure record when the day has changed, looks up the config list for the ad id, and picks a
 * loader or task class from the ads type of the list's first entry. The lifecycle methods pass the
 * host's resume, pause, focus and destroy events on to the ad managers built for each config
 * entry, and onAppDestroy unregisters the listeners and releases those managers.
 */
package com.smart.system.jjcommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.config.AdConfigManager2;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.stats.logger.UploadStatisticsManager;
import com.smart.system.jjcommon.alarm.AlarmScheduler;
import com.smart.system.jjcommon.device.NavUrls;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.receiver.DeviceStatusReceiver;
import com.smart.system.jjcommon.state.NetworkChangeManager;
import com.smart.system.jjcommon.util.AppIdProvider;
import com.smart.system.jjcommon.group.AdGroupLoader;
import com.smart.system.jjcommon.group.AdResponseListener;
import com.smart.system.jjcommon.group.DrawAdGroupLoader;
import com.smart.system.jjcommon.group.GroupAdLoader;
import com.smart.system.jjcommon.group.GroupBannerAdTask;
import com.smart.system.jjcommon.group.GroupFeedAdTask;
import com.smart.system.jjcommon.group.GroupInterAdTask;
import com.smart.system.jjcommon.group.GroupRewardAdTask;
import com.smart.system.jjcommon.group.GroupSerialAdTask;
import com.smart.system.jjcommon.group.GroupSplashAdTask;
import com.smart.system.jjcommon.group.LifecycleMonitor;
import com.smart.system.jjcommon.group.RewardAdTask;
import com.smart.system.jjcommon.group.SingleAdTask;
import com.smart.system.jjcommon.group.SplashAdTask;
import com.smart.system.jjcommon.group.UnifiedAdGroupLoader;

import java.util.List;
import java.util.TimeZone;

/**
 * Holds process-wide SDK state in one instance; callers reach it through getInstance and must call
 * an init overload before any ad request or lifecycle method takes effect.
 */
public class JJAdManager {

    /**
     * The instance keeps a Context, but init stores only the application context in mContext, not
     * the activity or context passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile JJAdManager sInstance = null;
    /**
     * Log tag used by every debug and error line in this class.
     */
    private static final String TAG = "JJAdManager";
    /**
     * Set from the init argument on the first init call; stays false until then.
     */
    public boolean mShowPageWhenScreenLock = false;// 广告页在锁屏是否是弹出
    /**
     * Filled from AppIdProvider during init and passed to the statistics upload; deinit resets it
     * to an empty string.
     */
    public String mAppId = "";
    /**
     * Gate for every ad request and lifecycle method: true after the first init, false again after
     * deinit, which lets a later init run in full.
     */
    private boolean mIsInit = false;

    /**
     * Stored by init and read back through supportMultiProcess.
     */
    private boolean mSupportMultiProcess = false;// 是否支持多进程请求广告

    /**
     * Application context captured in init; onDestroy and onAppDestroy use it, and it is null
     * before the first init.
     */
    private Context mContext;
    /**
     * Screen on/off receiver created by registerDevStatusReceiver; unregisterReceiver sets it back
     * to null once removed.
     */
    private DeviceStatusReceiver mDecStatusReceiver;
    /**
     * Changed only through setDebugModel, which refuses to change it before init.
     */
    public boolean mIsDebug = false;
    /**
     * Set by the init overload that takes an oaid (an empty string through the shorter overloads)
     * and later replaceable through setmOaid.
     */
    private String mOaid = "";

    private JJAdManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static JJAdManager getInstance() {
        if (sInstance == null) {
            synchronized (JJAdManager.class) {
                if (sInstance == null) {
                    sInstance = new JJAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param context 上下文
     */

    public void init(Context context, boolean showPageWhenScreenLock) {
        // Same as the three-argument overload with multi-process support turned off.
        init(context, showPageWhenScreenLock, false);
    }

    /**
     * @param context          上下文
     * @param supportMultiProc 是否支持多进程.
     */
    public void init(Context context, boolean showPageWhenScreenLock, boolean supportMultiProc) {
        // Passes an empty oaid and sync set to true, so the config refresh runs in its synchronous
        // form.
        init(context, showPageWhenScreenLock, supportMultiProc, "", true);
    }

    /**
     * @param context          上下文
     * @param supportMultiProc 是否支持多进程.
     * @param oaid             oaid: 如果有需要，可以传入
     */
    public void init(Context context, boolean showPageWhenScreenLock, boolean supportMultiProc, String oaid) {
        // Defaults only sync, to true.
        init(context, showPageWhenScreenLock, supportMultiProc, oaid, true);
    }

    /**
     * @param context          上下文
     * @param showPageWhenScreenLock 是否显示锁屏广告
     * @param supportMultiProc 是否支持多进程.
     * @param oaid             oaid: 如果有需要，可以传入
     * @param sync             是否同步拉取配置表
     */
    public void init(Context context, boolean showPageWhenScreenLock, boolean supportMultiProc, String oaid, boolean sync) {
        // Runs before the init check, so the log tag is set and the call logged even on repeated
        // init calls.
        AdLog.setTag("Smart_Advertisement_Sdk");
        AdLog.debug(TAG, "init showWhenLock: " + showPageWhenScreenLock);

        // A second init is a no-op: the first call's arguments win until deinit clears the flag.
        // For example init(ctx, true) followed by init(ctx, false) leaves mShowPageWhenScreenLock
        // true.
        if (mIsInit) {
            return;
        }
        mIsInit = true;

        mSupportMultiProcess = supportMultiProc;
        mOaid = oaid;//获取oaid

        // Production and test host domains are read from string resources into static NavUrls
        // fields, so they hold values before the config refresh below runs.
        NavUrls.navUrl = context.getString(R.string.smart_ads_host_domain);
        NavUrls.testNavUrl = context.getString(R.string.smart_ads_host_domain_test);

        // Resolved from the context passed in, before that context is reduced to the application
        // context.
        mAppId = AppIdProvider.getAppId(context);
        // Only the application context is kept, so the singleton does not hold on to an activity
        // passed as the context.
        mContext = context.getApplicationContext();

        mShowPageWhenScreenLock = showPageWhenScreenLock;
        // 注册监听
        registerReceiver(context);

        //本地拉取广告配置数据
        AdConfigManager2.getInstance().loadLocalConfig();
        // 刷新ads配置表
        AdConfigManager2.getInstance().refreshConfig(sync);

        //刷新渠道号
        AdConfigManager2.getInstance().refreshChannel(context.getApplicationContext());

        //清除广告页面关闭和当前时间状态值
        AdConfigPreferences.getInstance(context.getApplicationContext()).clearCloseState();
        // 上传统计
        UploadStatisticsManager.getInstance(context).uploadStatistics(mAppId);
    }

    /**
     * @param configJson 配置表的字符串
     */
    public void initConfigData(Context context, String configJson) {
        // The supplied JSON is parsed only when no custom config is stored (null or empty); once
        // one exists, the argument is ignored. This method does not check mIsInit.
        if (TextUtils.isEmpty(AdConfigPreferences.getInstance(context.getApplicationContext()).getCustomConfig())) {  //第一次
            try {
                // 处理新的广告配置表
                AdConfigManager.parseAdConfig(configJson);
            } catch (Exception e) {
                // Any parse failure is logged and swallowed, so a malformed string leaves the
                // config map as it was.
                AdLog.debug(TAG, "initConfigData --exception=" + e.getMessage());
            }
        }
    }

    /**
     * 停止得到广告
     */
    public void deinit(Context context) {
        // Clears only the init flag and app id and removes the receivers; the loaded config,
        // mContext and the alarm are left as they are.
        AdLog.debug(TAG, "deinit -->");
        mIsInit = false;
        mAppId = "";
        // 反注册上下文
        unregisterReceiver(context);
    }

    @Deprecated
    public void setDebugModel(boolean isDebug) {
        // Before init the flag cannot be changed; the call only logs.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        mIsDebug = isDebug;
    }

    public boolean supportMultiProcess() {
        return mSupportMultiProcess;
    }

    public String getmOaid() {
        return mOaid;
    }

    public void setmOaid(String mOaid) {
        this.mOaid = mOaid;
    }

    /**
     * Returns null until init has run.
     */
    public Context getContext() {
        return mContext;
    }

    private void registerReceiver(Context context) {
        // The three registrations run in order inside one try, so an exception in one skips the
        // ones after it and is only logged. For example, if the network listener throws, neither
        // the screen receiver nor the alarm is set up.
        try {
            // 注册网络监听广播
            NetworkChangeManager.getInstance().register(context.getApplicationContext());
            // 注册设备环境变化广播
            registerDevStatusReceiver(context.getApplicationContext());
            //注册补量alarm
            AlarmScheduler.getInstance(context).initAlarm(context);
        } catch (Exception e) {
            AdLog.error(TAG, "register receiver error:" + e);
        }
    }

    /**
     * Listens only for screen off and screen on. A new receiver replaces the field each time, so
     * the field always refers to the most recently registered one.
     */
    private void registerDevStatusReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mDecStatusReceiver = new DeviceStatusReceiver();
        context.registerReceiver(mDecStatusReceiver, intentFilter);
    }

    private void unregisterReceiver(Context context) {
        // A null context is ignored, which leaves both registrations in place.
        if (context == null) {
            return;
        }
        try {
            // The receiver is unregistered at most once; clearing the field keeps a second call
            // from unregistering it again.
            // Both were registered on the application context, so they are removed from it.
            if (mDecStatusReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mDecStatusReceiver);
                mDecStatusReceiver = null;
            }
            // Runs after the screen receiver is removed, even when that receiver was already null.
            NetworkChangeManager.getInstance().unregister(context.getApplicationContext());
        } catch (Exception e) {
            AdLog.error(TAG, "unregister receiver error:" + e);
        }
    }

    /**
     * 获常规混合激励视频广告
     *
     * @param activity 上下文
     * @param sceneId  sceneId
     * @param adId     adId
     */
    public void showRewardAd(Context activity, String sceneId, String adId, LoadRewardListener loadRewardListener) {
        // Reward flow: refresh the channel, reset stale exposure data, then choose the task from
        // the first config entry's ads type. When no config exists for adId or the list is empty,
        // the type stays at 4 and the group task is used. For example, a first entry with type 2
        // sends the request to RewardAdTask.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "showRewardAd -> id = " + adId);
        // 获取渠道参数
        AdConfigManager2.getInstance().refreshChannel(activity);
        //清除当天过期的ad曝光数据
        clearAdMixPreferenceIfAdExplosureDiff(activity);

        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);

        // 4 is the default that routes unknown or unconfigured ad ids to the group task.
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }

        if (ads_type == 4) {
            // The final true is the only argument that differs from loadRewardAd, which passes
            // false to the same two task classes.
            new GroupRewardAdTask(activity, sceneId, adId, loadRewardListener, true).run();
        } else {
            new RewardAdTask(activity, sceneId, adId, loadRewardListener, true).run();
        }
    }

    /**
     * 加载激励视频广告
     *
     * @param activity 上下文
     * @param sceneId  sceneId
     * @param adId     adId
     */
    public void loadRewardAd(Context activity, String sceneId, String adId, LoadRewardListener loadRewardListener) {
        // Same steps and type choice as showRewardAd, but both tasks are built with the last
        // argument false.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "showRewardAd -> id = " + adId);
        // 获取渠道参数
        AdConfigManager2.getInstance().refreshChannel(activity);
        //清除当天过期的ad曝光数据
        clearAdMixPreferenceIfAdExplosureDiff(activity);

        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);

        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }

        if (ads_type == 4) {
            new GroupRewardAdTask(activity, sceneId, adId, loadRewardListener, false).run();
        } else {
            new RewardAdTask(activity, sceneId, adId, loadRewardListener, false).run();
        }
    }

    /**
     * Callbacks for the reward ad flow, from loading, through app download and install, to reward,
     * click, show, video completion and close.
     */
    public interface LoadRewardListener {
        void onLoaded();

        void onDownloadStarted(String fileName);

        void onDownloadFinished(String fileName, String appName);

        void onInstalled(String fileName, String appName);

        void onError(String message);

        void onRewarded();

        void onClicked();

        void onShowed();

        void onVideoComplete();

        void onClosed();
    }

    /**
     * 获开屏广告
     *
     * @param activity       上下文
     * @param sceneId        使用该ad的唯一标识，写死即可
     * @param container      容器ViewGroup
     * @param adId           广告ID
     * @param splashListener 广告请求的监听回调
     */
    public void showSplashAd(Activity activity, String sceneId, ViewGroup container,
                             String adId, LoadSplashListener splashListener) {
        // Defaults to full-screen display.
        showSplashAd(activity, sceneId, container, adId, splashListener, true);
    }

    public void showSplashAd(Activity activity, String sceneId, ViewGroup container,
                             String adId, LoadSplashListener splashListener, boolean fullScreen) {

        // A 0 by 0 position is passed when the caller gives no size; the banner, feed and
        // interstitial overloads build the same default.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();

        showSplashAd(activity, sceneId, container, adId, splashListener, fullScreen, adPosition);
    }

    public void showSplashAd(Activity activity, String sceneId, ViewGroup container,
                             String adId, LoadSplashListener splashListener, boolean fullScreen, AdPosition adPosition) {
        // Splash requests follow the same steps as rewards: an init check, channel refresh,
        // exposure reset and a choice between the group and single tasks.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "showSplashAd -> id = " + adId);
        // 获取渠道参数
        AdConfigManager2.getInstance().refreshChannel(activity);

        //清除当天过期的ad曝光数据
        clearAdMixPreferenceIfAdExplosureDiff(activity);

        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);

        // Type 4, including the default when adId has no config entries, uses GroupSplashAdTask;
        // any other type uses SplashAdTask.
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }

        // 初始化商业开屏
        if (ads_type == 4) {
            new GroupSplashAdTask(activity, sceneId, container, adId, splashListener, fullScreen, adPosition).run();
        } else {
            new SplashAdTask(activity, sceneId, container, adId, splashListener, fullScreen, adPosition).run();
        }

    }

    /**
     * 开屏竖版
     */
    public void showSplashEyeView(Activity activity, String adId) {
        // Unlike the other request methods, this one does not reset the exposure record. It asks
        // the factory for a manager for each config entry in list order and calls prepare on it.
        // It returns at the first entry whose manager is null, so entries after that one are not
        // prepared.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "showSplashEyeView -> id = " + adId);
        // 获取渠道参数
        AdConfigManager2.getInstance().refreshChannel(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        if (null != mixList) {

            for (AdConfigData adConfigData : mixList) {

                BaseAdManager manager = AdManagerFactory.getInstance().getManager(activity,
                        adConfigData);

                if (manager == null) {
                    return;
                }
                manager.prepare(activity, adConfigData);
            }
        }
    }


    /**
     * Splash callbacks; getSplashCloseIntent lets the host supply an Intent, as opposed to only
     * being notified.
     */
    public interface LoadSplashListener {
        void onAdLoaded();

        void onADExposure();

        void onAdClick();

        void onAdSkip();

        void onAdClose();

        void onADDismissed();

        void onTimeout();

        void onGlobalTimeout();

        void onTTAdClick();

        void onError(String errorId, String message);

        Intent getSplashCloseIntent();
    }

    /**
     * 获取信息流
     *
     * @param activity      上下文
     * @param sceneId       使用该ad的唯一标识，写死即可
     * @param adId          广告ID
     * @param maxCacheCount 信息流缓存数量
     * @param feedListener  信息流回调
     */
    public void getFeedAdView(Context activity, String sceneId, String adId, int maxCacheCount, ADUnifiedListener feedListener) {
        // Defaults to the light theme, that is blackTheme false.
        getFeedAdView(activity, sceneId, adId, maxCacheCount, false, feedListener);
    }

    /**
     * 获取信息流
     *
     * @param activity      上下文
     * @param sceneId       使用该ad的唯一标识，写死即可
     * @param adId          广告ID
     * @param maxCacheCount 信息流缓存数量
     * @param blackTheme    是否是黑色风格
     * @param feedListener  信息流回调
     */
    public void getFeedAdView(Context activity, String sceneId, String adId, int maxCacheCount, boolean blackTheme,
                              ADUnifiedListener feedListener) {

        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();

        getFeedAdView(activity, sceneId, adId, maxCacheCount, blackTheme, feedListener, adPosition);
    }

    public void getFeedAdView(Context activity, String sceneId, String adId, int maxCacheCount, boolean blackTheme, ADUnifiedListener feedListener, AdPosition adPosition) {
        // Feed requests choose among three loaders: type 2 goes to GroupSerialAdTask, type 3 to
        // GroupFeedAdTask, and every other type, including the default 4 for an ad id with no
        // config, to UnifiedAdGroupLoader.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "getFeedAdView id = " + adId + "，blackTheme = " + blackTheme);
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        if (ads_type == 2) {
            new GroupSerialAdTask(activity, sceneId, adId, maxCacheCount, blackTheme, feedListener, adPosition).run();
        } else if (ads_type == 3) {
            new GroupFeedAdTask(activity, sceneId, adId, maxCacheCount, blackTheme, feedListener, adPosition).run();
        } else {
            new UnifiedAdGroupLoader(activity, sceneId, adId, maxCacheCount, blackTheme, feedListener, adPosition).run();
        }

    }

    /**
     * Preload version of the feed request. Types 2 and other values run the same loaders as
     * getFeedAdView with the preload flag true and blackTheme false.
     */
    public void preLoadFeedAd(Context activity, String sceneId, String adId, int maxCacheCount, PreLoadAdEventListener feedListener,
                              AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "preLoadFeedAd id =" + adId);
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        if (ads_type == 2) {
            new GroupSerialAdTask(activity, sceneId, adId, maxCacheCount, false, feedListener, adPosition, true).run();
        } else if (ads_type == 3) {
            // Type 3 feeds are not preloaded: the listener, when one is given, is told false at
            // once and no task runs.
            if (null != feedListener) {
                feedListener.preLoadedAd(false);
            }
        } else {
            new UnifiedAdGroupLoader(activity, sceneId, adId, maxCacheCount, false, feedListener, adPosition, true).run();
        }
    }

    /**
     * Feed callback that receives the loaded views as a list and is asked to remove a view.
     */
    public interface ADUnifiedListener extends AdResponseListener {

        void loadAdSuccess(List<AdBaseView> nativeAds);

        void removeView(AdBaseView view);
    }

    /**
     * Feed callbacks that carry the chosen config entry together with an error code and message.
     */
    public interface FeedAdListener extends AdResponseListener {

        void onFeedAdRemoved(AdBaseView nativeAd);

        void onFeedAdsLoaded(List<AdBaseView> nativeAds, AdConfigData adConfigData, String errorCode, String errorMessage);

        void onFeedAdResult(boolean success, AdConfigData adConfigData, String errorCode, String errorMessage);
    }

    /**
     * 获取插屏广告
     *
     * @param activity   上下文
     * @param sceneId    使用该ad的唯一标识，写死即可
     * @param adId       广告ID
     * @param adListener 插屏回调
     */
    public void getInterstitialAd(Context activity, String sceneId, String adId, AdEventListener adListener) {
        // Builds the default 0 by 0 position for callers that give no size.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();

        getInterstitialAd(activity, sceneId, adId, adListener, adPosition);
    }

    public void getInterstitialAd(Context activity, String sceneId, String adId, AdEventListener adListener, AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "getInterstitialAd id = " + adId);
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        // Only type 3 uses the group interstitial task; type 2, type 4 and any other value go to
        // SingleAdTask.
        if (ads_type == 3) {
            new GroupInterAdTask(activity, sceneId, adId, adListener, adPosition).run();
        } else {
            new SingleAdTask(activity, sceneId, adId, adListener, adPosition).run();
        }
    }

    /**
     * 获取插屏广告
     *
     * @param activity 上下文
     * @param sceneId  使用该ad的唯一标识，写死即可
     * @param adId     广告ID
     */
    public void preLoadInterstitalAdView(Context activity, String sceneId, String adId, PreLoadAdEventListener adListener,
                                         AdPosition adPosition) {

        // Interstitial preload: types 2 and 3 report false to the listener straight away, and
        // every other type runs SingleAdTask with the preload flag set to true.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "getBannerAdView id = " + adId);
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        if (ads_type == 2) {
            //不支持
            if (null != adListener) {
                adListener.preLoadedAd(false);
            }
        } else if (ads_type == 3) {
            //不支持
            if (null != adListener) {
                adListener.preLoadedAd(false);
            }
        } else {
            new SingleAdTask(activity, sceneId, adId, adListener, adPosition, true).run();
        }
    }


    /**
     * The support-library Keep annotation keeps this interface's name and methods when code
     * shrinking runs.
     */
    @Keep
    public interface AdEventListener extends AdResponseListener {
        void onAdLoaded(AdBaseView adBaseView);

        void onADDismissed();

        void onAdClose();

        void onError();

        void onAdClick();

        void onADExposure();
    }

    /**
     * Single callback for preload requests, reporting only whether the preload succeeded.
     */
    public interface PreLoadAdEventListener extends AdResponseListener {
        void preLoadedAd(boolean success);
    }


    /**
     * 获取banner广告
     *
     * @param activity   上下文
     * @param sceneId    使用该ad的唯一标识，写死即可
     * @param adId       广告ID
     * @param bannerAdListener banner回调
     */
    public void getBannerAdView(Context activity, String sceneId, String adId, AdEventListener bannerAdListener) {
        // Builds the default 0 by 0 position for callers that give no size.
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();

        getBannerAdView(activity, sceneId, adId, bannerAdListener, adPosition);
    }

    /**
     * Banner requests map type 2 to GroupAdLoader, type 3 to GroupBannerAdTask, and everything
     * else, including the default 4, to AdGroupLoader.
     */
    public void getBannerAdView(Context activity, String sceneId, String adId, final AdEventListener bannerAdListener, AdPosition adPosition) {

        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "getBannerAdView id = " + adId);
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        if (ads_type == 2) {
            new GroupAdLoader(activity, sceneId, adId, bannerAdListener, adPosition).run();
        } else if (ads_type == 3) {
            new GroupBannerAdTask(activity, sceneId, adId, bannerAdListener, adPosition).run();
        } else {
            new AdGroupLoader(activity, sceneId, adId, bannerAdListener, adPosition).run();
        }
    }

    /**
     * 获取加载banner广告
     *
     * @param context         上下文
     * @param reqeustId    使用该ad的唯一标识，写死即可
     * @param configId          广告ID
     * @param listener     banner回调
     * @param adPosition 广告控件宽高
     */
    public void preLoadBannerAdView(Context context, String reqeustId, String configId, PreLoadAdEventListener listener,
                                    AdPosition adPosition) {
        // Banner preload uses the same loaders as getBannerAdView with the preload flag true,
        // except that type 3 reports false to the listener without loading.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "getBannerAdView id = " + configId);
        AdConfigManager2.getInstance().refreshChannel(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(configId);
        int ads_type = 4;
        if (null != mixList
                && mixList.size() > 0) {
            ads_type = mixList.get(0).getAdsType();
        }
        if (ads_type == 2) {
            new GroupAdLoader(context, reqeustId, configId, listener, adPosition, true).run();
        } else if (ads_type == 3) {
            //不支持
            if (null != listener) {
                listener.preLoadedAd(false);
            }
        } else {
            new AdGroupLoader(context, reqeustId, configId, listener, adPosition, true).run();
        }
    }

    /**
     * Banner callbacks that report the config entry and error details for each result.
     */
    public interface BannerAdListener extends AdResponseListener {

        void onBannerClick();

        void onBannerLoaded(AdBaseView nativeAd);

        void onBannerError(AdConfigData adConfigData, String errorCode, String errorMessage);

        void onBannerResult(boolean success, AdConfigData adConfigData, String errorCode, String errorMessage);

        void onBannerClose();

        void onBannerShow();
    }

    /**
     * 获取信息流
     *
     * @param activity  上下文
     * @param reqeustId 使用该ad的唯一标识，写死即可
     * @param configId  广告ID
     * @param count     信息流缓存数量
     * @param listener  信息流回调
     */
    public void getDrawAdView(Context activity, String reqeustId, String configId, int count,
                              DrawAdEventListener listener, AdPosition adPosition) {

        // Draw ads always go to DrawAdGroupLoader, whatever the ads type, with the preload flag
        // false.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdConfigManager2.getInstance().refreshChannel(activity);
        clearAdMixPreferenceIfAdExplosureDiff(activity);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(configId);
        if (null != mixList
                && mixList.size() > 0) {
            mixList.get(0).getAdsType();
        }
        // The count argument is passed on to the loader as given.
        new DrawAdGroupLoader(activity, reqeustId, configId, count, listener, adPosition, false).run();
    }

    /**
     * 获取加载信息流广告
     *
     * @param context         上下文
     * @param reqeustId    使用该ad的唯一标识，写死即可
     * @param configId          广告ID
     * @param maxCacheCount      信息流缓存数量
     * @param unifiedListener 信息流回调
     * @param adPosition 广告控件宽高
     */
    public void preLoadDrawAd(Context context, String reqeustId, String configId, int maxCacheCount,
                              DrawAdEventListener unifiedListener, AdPosition adPosition) {

        // Same steps as getDrawAdView; only the final preload flag, true here, differs.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.debug(TAG, "preLoadFeedAd id =" + configId);
        AdConfigManager2.getInstance().refreshChannel(context);
        clearAdMixPreferenceIfAdExplosureDiff(context);
        List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(configId);
        if (null != mixList
                && mixList.size() > 0) {
            mixList.get(0).getAdsType();
        }
        new DrawAdGroupLoader(context, reqeustId, configId, maxCacheCount, unifiedListener, adPosition, true).run();
    }

    /**
     * Draw-ad callbacks carrying the config entry and error details.
     */
    public interface DrawAdEventListener extends AdResponseListener {
        void onDrawAdError(AdConfigData configData, String errorCode, String errorMessage);

        void onDrawAdResult(boolean success, AdConfigData configData, String errorCode, String errorMessage);
    }


    /**
     * @param adIds 广告id
     */
    public void onDestroy(List<String> adIds) {
        // The lifecycle state is set to DESTROY before the loop, even when adIds is null. Each
        // config entry of each listed ad id then has its manager's destroyAd called with that ad
        // id, and entries with no manager are skipped.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        LifecycleMonitor.getInstance().setState(LifecycleMonitor.LifecycleState.DESTROY);

        if (adIds != null) {
            for (String adId : adIds) {
                AdLog.debug(TAG, "onDestroy adId= " + adId);
                // 获取混排数据池
                List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
                if (mixList != null) {
                    for (AdConfigData adConfigData : mixList) {
                        BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);
                        if (adManager != null) {
                            adManager.destroyAd(adId);
                        }
                    }
                }
            }
        }
        // Statistics are released after the managers are destroyed, and this also happens when
        // adIds is null.
        if (null != mContext) {
            UploadStatisticsManager.getInstance(mContext).release();
        }
    }

    /**
     * @param adIds 广告id
     */
    public void onResume(List<String> adIds) {
        // The RESUME state is recorded before the null check, so a null list still changes the
        // lifecycle state but reaches no managers.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        LifecycleMonitor.getInstance().setState(LifecycleMonitor.LifecycleState.RESUME);

        if (adIds == null) {
            return;
        }

        for (String adId : adIds) {
            AdLog.debug(TAG, "onResume adId= " + adId);
            // 获取混排数据池
            List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
            if (mixList != null) {
                for (AdConfigData adConfigData : mixList) {
                    // Looks up a manager for each config entry of the ad id; entries for which
                    // obtainManager returns null are skipped.
                    BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);
                    if (adManager != null) {
                        adManager.onResume(adId);
                    }
                }
            }
        }
    }

    /**
     * @param adIds 广告id
     */
    public void onPause(List<String> adIds) {
        // Mirrors onResume: PAUSE is recorded first, then onPause goes to every manager found for
        // the listed ad ids.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        LifecycleMonitor.getInstance().setState(LifecycleMonitor.LifecycleState.PAUSE);

        if (adIds == null) {
            return;
        }

        for (String adId : adIds) {
            AdLog.debug(TAG, "onPause adId= " + adId);
            // 获取混排数据池
            List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
            if (mixList != null) {
                for (AdConfigData adConfigData : mixList) {
                    BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);
                    if (adManager != null) {
                        adManager.onPause(adId);
                    }
                }
            }
        }
    }

    /**
     * @param hasFocus 是否有焦点
     * @param adIds    广告id
     */
    public void onWindowFocusChanged(boolean hasFocus, List<String> adIds) {

        // Unlike onResume and onPause, this records no lifecycle state, and it forwards focus
        // changes only for config entries whose showType is 1.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        if (adIds == null) {
            return;
        }

        for (String adId : adIds) {
            AdLog.debug(TAG, "onPause adId= " + adId);
            // 获取混排数据池
            List<AdConfigData> mixList = AdConfigManager.getConfigMap().get(adId);
            if (mixList != null) {
                for (AdConfigData adConfigData : mixList) {
                    BaseAdManager adManager = AdManagerFactory.getInstance().obtainManager(adConfigData);
                    // Entries with any other showType, or with no manager, are passed over without
                    // a call.
                    if (adConfigData.showType == 1
                            && adManager != null) {
                        adManager.onWindowFocusChanged(hasFocus, adId);
                    }

                }
            }
        }
    }

    /**
     * 全部检测结束，回收广告
     */
    public void onAppDestroy() {
        // Unregisters the receivers on the stored application context and releases the factory's
        // managers. mIsInit stays true, so later requests are still accepted.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        // 反注册上下文
        unregisterReceiver(mContext);
        // 回收广告
        AdManagerFactory.getInstance().release();
    }

    /**
     * 展示广告页
     */
    public interface AdStatusListener {
        /**
         * 广告结束了，关闭广告页或跳转到别的页面
         */
        void onAdClose();

        /**
         * 广告展示了
         */
        void onAdShow();

        /**
         * Called when the ad's video has finished playing.
         */
        void onVideoComplete();

        void onRewarded();

        /**
         * Failure callback with a numeric error id and the config entry that failed.
         */
        void onAdFailed(int errorId, String errorMsg, AdConfigData adConfigData);

        void onAdReady(AdConfigData adConfigData);
    }

    /**
     * 清楚混合广告曝光缓存
     */
    private void clearAdMixPreferenceIfAdExplosureDiff(Context context) {
        // Resets the mixed-ad exposure record at most once per calendar day in the device's
        // default time zone. For example, with a last clear at 23:50 and a call at 00:05 the next
        // day, the days differ, so the record is cleared and the clear time moves to now. A second
        // call at 00:10 finds the same day and does nothing.
        long now = System.currentTimeMillis();
        long lastTime = AdMixExposurePreferences.getInstance(context.getApplicationContext()).getLastClearTime();

        boolean isSameDay = AdMixExposurePreferences.isSameDay(now, lastTime,
                TimeZone.getDefault());
        if (!isSameDay) {
            AdMixExposurePreferences.getInstance(context.getApplicationContext()).clear();
            // Stamping the clear time after clearing is what limits the reset to one per day;
            // without it every call on a later day would clear the record again.
            AdMixExposurePreferences.getInstance(context.getApplicationContext()).setLastClearTime(System.currentTimeMillis());
        }
    }

    /**
     * 判断activity是否可用
     *
     * @return 是否可用
     */
    public static boolean isDestroy(Activity activity) {
        // Returns true for a null, finishing or destroyed activity. isDestroyed exists only from
        // API 17 (JELLY_BEAN_MR1), so on older devices only null and finishing are checked. The
        // method is static and does not depend on init.
        if (null == activity || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            AdLog.debug(TAG, "activity is isDestroy" + activity);
            return true;
        }
        return false;
    }

}
