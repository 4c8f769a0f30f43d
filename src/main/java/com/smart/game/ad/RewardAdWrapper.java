/*
 * Wraps an ad SDK's rewarded-video load and show calls behind one shared instance, reporting each
 * SDK event to EventReporter under the "reward_ad" category with the caller's tag. prepareRewardAd
 * only loads an ad and logs its events, and has no caller callback. showRewardAd2 shows an ad and
 * turns the SDK's error, close and reward events into at most one RewardCallback result, using the
 * rewardCallback field as a one-shot slot shared by all shows. A later show replaces the slot, so
 * events from an earlier show's listener no longer reach any callback.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import com.smart.system.jjcommon.JJAdManager;

public class RewardAdWrapper {

    private static RewardAdWrapper instance = null;
    private RewardCallback rewardCallback;

    /**
     * Lazy singleton with double-checked locking; the constructor takes nothing, so every caller
     * shares the same rewardCallback slot.
     */
    public static RewardAdWrapper getInstance() {
        if(instance == null) {
            synchronized (RewardAdWrapper.class) {
                if(instance == null) {
                    instance = new RewardAdWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Result of one showRewardAd2 call: onRewarded2 when the SDK grants the reward, onRewardFailed
     * with the SDK message on error, or with "rewardFail" when the ad closes before any reward.
     */
    public interface RewardCallback {
        void onRewarded2();

        void onRewardFailed(String msg);
    }

    /**
     * Loads an ad for posId and style ahead of showing it. Each listener event only logs an
     * analytics event named "prepareAd_" plus the event, and errors also go to the debug log, so
     * the caller learns nothing of the outcome here.
     */
    public void prepareRewardAd(final String tag, final Context context, String posId, String style) {
        com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd", tag);
        JJAdManager.getInstance().loadRewardAd(context, posId, style, new JJAdManager.LoadRewardListener() {

            @Override
            public void onError(String msg) {
                DebugLogUtil.logDebug("RewardAdWrapper", "prepareAd -> onError = " + msg);
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onError", tag, msg);
            }

            @Override
            public void onLoaded() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onLoaded", tag);
            }

            @Override
            public void onShowed() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onShowed", tag);
            }

            @Override
            public void onClosed() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onClosed", tag);
            }

            @Override
            public void onVideoComplete() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onVideoComplete", tag);
            }

            @Override
            public void onDownloadStarted(String packagename) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onDownloadStarted", tag);
            }

            @Override
            public void onDownloadFinished(String packagename, String path) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onDownloadFinished", tag);
            }

            @Override
            public void onInstalled(String packagename, String packageSource) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onInstalled", tag);
            }

            @Override
            public void onClicked() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onClicked", tag);
            }

            @Override
            public void onRewarded() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "prepareAd_onRewarded", tag);
            }
        });
    }

    /**
     * Shows a rewarded ad and reports its outcome to callback once. Trace: if the SDK fires
     * onRewarded and then onClosed, the first event delivers onRewarded2 and clears the slot, so
     * the close finds null and neither calls back nor reports "onClosed".
     */
    public void showRewardAd2(final String tag, final Context context, String posId, String style, final RewardCallback callback) {
        // Stored on the shared instance, and each show's listener answers only its own callback:
        // whichever of error, close or reward fires first consumes it.
        this.rewardCallback = callback;
        com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "showRewardAd", tag);
        JJAdManager.getInstance().showRewardAd(context, posId, style, new JJAdManager.LoadRewardListener() {

            @Override
            public void onError(String msg) {
                DebugLogUtil.logDebug("RewardAdWrapper", "showRewardAd -> onError = " + msg);
                // The identity check ties the event to this call's callback. If another show has
                // since replaced the slot, or an earlier event cleared it, the error is dropped
                // and the "onError" analytics event is skipped too, though the debug log above
                // still records it.
                if (rewardCallback != null && rewardCallback == callback) {
                    rewardCallback.onRewardFailed(msg);
                    rewardCallback = null;
                    com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onError", tag, msg);
                }
            }

            // Every event except onError, onClosed and onRewarded only reports analytics and never
            // touches the callback slot.
            @Override
            public void onLoaded() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onLoaded", tag);
            }

            @Override
            public void onShowed() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onShowed", tag);
            }

            @Override
            public void onClosed() {
                // A close that arrives while this call still holds the slot counts as a failure
                // with the message "rewardFail".
                if (rewardCallback != null && rewardCallback == callback) {
                    rewardCallback.onRewardFailed("rewardFail");
                    rewardCallback = null;
                    com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onClosed", tag);
                }
            }

            @Override
            public void onVideoComplete() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onVideoComplete", tag);
            }

            @Override
            public void onDownloadStarted(String packagename) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onDownloadStarted", tag);
            }

            @Override
            public void onDownloadFinished(String packagename, String path) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onDownloadFinished", tag);
            }

            @Override
            public void onInstalled(String packagename, String packageSource) {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onInstalled", tag);
            }

            @Override
            public void onClicked() {
                com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onClicked", tag);
            }

            @Override
            public void onRewarded() {
                // Clearing the slot after delivery makes the reward final, so a later close from
                // the same ad cannot also report a failure.
                if (rewardCallback != null && rewardCallback == callback) {
                    rewardCallback.onRewarded2();
                    rewardCallback = null;
                    com.smart.game.analytics.EventReporter.onEvent(context, "reward_ad", "onRewarded", tag);
                }
            }
        });
    }
}
