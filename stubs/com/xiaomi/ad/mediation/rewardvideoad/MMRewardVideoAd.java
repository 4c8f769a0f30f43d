package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): a loaded reward video. showAd plays
 * nothing; it reports onAdShown, onAdVideoComplete, onAdReward and onAdClosed, in that order, on
 * the main looper.
 */
public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd() {
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(MMRewardVideoAd.this);
                    listener.onAdVideoComplete(MMRewardVideoAd.this);
                    listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
                    listener.onAdClosed(MMRewardVideoAd.this);
                }
            }
        });
    }

    /**
     * Nothing is held on screen, so nothing to release.
     */
    public void destroy() {
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdClicked(MMRewardVideoAd ad);
    }
}
