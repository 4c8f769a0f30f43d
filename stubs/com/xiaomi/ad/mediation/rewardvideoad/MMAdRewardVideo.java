package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the reward video loader. A load with an
 * empty ad id fails through onRewardVideoAdLoadError, any other answers one MMRewardVideoAd; both
 * on the main looper.
 */
public class MMAdRewardVideo {
    private final String adId;

    public MMAdRewardVideo(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Nothing to set up in the stand-in.
     */
    public void onCreate() {
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        final MMAdError error = StubAdView.checkAdId(adId);
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onRewardVideoAdLoadError(error);
                } else {
                    listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
                }
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
