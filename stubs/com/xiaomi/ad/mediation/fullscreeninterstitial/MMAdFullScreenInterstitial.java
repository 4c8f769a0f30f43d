package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the full-screen interstitial loader. A
 * load with an empty ad id fails through onFullScreenInterstitialAdLoadError, any other answers one
 * MMFullScreenInterstitialAd; both on the main looper.
 */
public class MMAdFullScreenInterstitial {
    private final String adId;

    public MMAdFullScreenInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Nothing to set up in the stand-in.
     */
    public void onCreate() {
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        final MMAdError error = StubAdView.checkAdId(adId);
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onFullScreenInterstitialAdLoadError(error);
                } else {
                    listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
                }
            }
        });
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
