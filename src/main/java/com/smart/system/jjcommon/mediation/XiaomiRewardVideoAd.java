/*
 * Everything runs through showRewardAd. It returns early while requesting is set or when the
 * Activity has finished, reports the request (slot 1 when not shown at once, 3 when shown) and
 * builds an MMAdConfig from the screen size. On the first call it creates the MMAdRewardVideo
 * loader, which later calls reuse. It then either replays a kept video through its own load
 * listener or asks the loader for a new one. The load listener keeps the video in rewardVideoAd,
 * reports the response, calls onAdReady, connects the interaction events to the caller and
 * statistics, and shows the video at once when isShowQuikcly is true.
 */
package com.smart.system.jjcommon.mediation;

import android.app.Activity;

import com.smart.system.jjcommon.BaseAd;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.util.DeviceUtils2;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * Loads a Xiaomi reward video. With isShowQuikcly it shows the video as soon as it loads, or at
 * once when a preload has kept one; otherwise the load counts as a preload, the video is kept and
 * the caller is told through onAdReady.
 */
public class XiaomiRewardVideoAd extends BaseAd {

    private boolean rewarded = false;
    /**
     * When true, the reward event is not reported to statistics; the caller's onRewarded still
     * runs.
     */
    private boolean statisticsDisabled = false;
    private boolean requesting = false;
    /**
     * A video kept from a load that was not shown at once. Set to null when a video is shown at
     * once.
     */
    private MMRewardVideoAd rewardVideoAd;
    /**
     * Created once with the first call's Activity and partnerAdId. Later calls reuse it even when
     * their config differs.
     */
    private MMAdRewardVideo rewardVideoLoader;

    public void showRewardAd(final Activity activity, final String fromId, final AdConfigData config, final JJAdManager.AdStatusListener listener, final boolean isShowQuikcly) {
        AdLog.log("XiaomiRewardVideoAd", "showRewardAd ->isShowQuikcly" + isShowQuikcly);
        if (requesting) {
            AdLog.log("XiaomiRewardVideoAd", "ad is requesting.");
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            if (listener != null) {
                listener.onAdFailed(0, "isDestory", config);
            }
            return;
        }
        // The start time for getElapsedTime. It is also set when a kept video is replayed, so that
        // replay reports a near-zero elapsed time.
        setLoadTime();

        if (!isShowQuikcly) {
            AdStatistics.reportAdRequestAdapter(activity, config, fromId, 1);
        } else {
            AdStatistics.reportAdRequestAdapter(activity, config, fromId, 3);
        }
        // The short screen side is the view width and the long side is the height, both converted
        // by pxToDp.
        int width = DeviceInfo.getMinScreenSize(activity);
        int height = DeviceInfo.getMaxScreenSize(activity);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.viewWidth = DeviceUtils2.pxToDp(activity, width);
        adConfig.viewHeight = DeviceUtils2.pxToDp(activity, height);
        adConfig.rewardCount = 5;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(activity);

        if (rewardVideoLoader == null) {
            rewardVideoLoader = new MMAdRewardVideo(activity, config.partnerAdId);
            rewardVideoLoader.onCreate();
        }
        MMAdRewardVideo.RewardVideoAdListener loadListener = new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                // A preloaded video that a newer load replaces is released.
                if (rewardVideoAd != null && rewardVideoAd != ad) {
                    rewardVideoAd.destroy();
                }
                rewardVideoAd = ad;
                if (!isShowQuikcly) {
                    AdStatistics.reportAdResponseAdapter(activity, config, fromId, true, "0", "success", getElapsedTime(),
                            true, 1);
                } else {
                    AdStatistics.reportAdResponse(activity, config, fromId, true, 0, "success", getElapsedTime());
                }
                if (listener != null) {
                    // onAdReady is called in both modes; in quick mode it comes before the video
                    // is shown.
                    listener.onAdReady(config);
                }

                // The numbers passed to reportSplashSkip tell the events apart: 9 error,
                // 1 complete, 6 close, 2 reward.
                ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                        // markSplashBegin runs before the expose report.
                        AdStatistics.markSplashBegin();
                        AdStatistics.reportAdExpose(activity, config, fromId);
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError error) {
                        AdLog.log("XiaomiRewardVideoAd", "onAdError ->.." + error.errorMessage + error.errorCode);
                        // A playback error is reported with 9, and the caller gets onAdClose
                        // rather than a separate error call.
                        AdStatistics.reportSplashSkip(activity, config, fromId, 9);
                        if (listener != null) {
                            listener.onAdClose();
                        }
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                        if (listener != null) {
                            listener.onVideoComplete();
                        }
                        AdStatistics.reportSplashSkip(activity, config, fromId, 1);
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {

                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                        AdLog.log("XiaomiRewardVideoAd", "onVideoPlayClose ->");
                        rewarded = true;
                        if (listener != null) {
                            listener.onAdClose();
                        }
                        AdStatistics.reportSplashSkip(activity, config, fromId, 6);
                        // The video is destroyed once closed. Since a quick show already set
                        // rewardVideoAd to null, the kept reference never points at a closed
                        // video.
                        mmRewardVideoAd.destroy();
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                        if (listener != null) {
                            listener.onRewarded();
                        }

                        rewarded = true;
                        // Reward is reported with 2 only while statisticsDisabled is false.
                        if (!statisticsDisabled) {
                            AdStatistics.reportSplashSkip(activity, config, fromId, 2);
                        } else {
                            AdLog.log("XiaomiRewardVideoAd", "no statistical 1");
                        }
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {

                    }
                });

                if (isShowQuikcly) {
                    // A shown video is not kept for a later show; it is released when it closes.
                    rewardVideoAd = null;
                    ad.showAd(activity);
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                // The caller is told before the failure is reported, and with the SDK's numeric
                // code.
                if (listener != null) {
                    listener.onAdFailed(error.errorCode, error.errorMessage, config);
                }

                if (!isShowQuikcly) {
                    AdStatistics.reportAdResponseAdapter(activity, config, fromId, false, String.valueOf(error.errorCode),
                            error.errorMessage, getElapsedTime(), true, 1);
                } else {
                    AdStatistics.reportAdResponse(activity, config, fromId, false, String.valueOf(error.errorCode),
                            error.errorMessage, getElapsedTime());
                }
            }
        };
        // Example: a call with false keeps video A. A later call with true replays A here. Because
        // A is the kept video it is not destroyed; it is reported, onAdReady runs, rewardVideoAd
        // is cleared and A is shown, with no new SDK request.
        if (isShowQuikcly && rewardVideoAd != null) {
            // 预加载好的视频直接展示
            loadListener.onRewardVideoAdLoaded(rewardVideoAd);
        } else {
            rewardVideoLoader.load(adConfig, loadListener);
        }
    }

    @Override
    public void destroyAd() {
        // Releases only the kept video; a video already shown is released by its own close
        // callback.
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
