package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the banner loader. A load with an
 * empty ad id fails through onBannerAdLoadError, any other answers one MMBannerAd; both on the main
 * looper.
 */
public class MMAdBanner {
    private final String adId;

    public MMAdBanner(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Nothing to set up in the stand-in.
     */
    public void onCreate() {
    }

    public void load(MMAdConfig config, final BannerAdListener listener) {
        final MMAdError error = StubAdView.checkAdId(adId);
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onBannerAdLoadError(error);
                } else {
                    listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd()));
                }
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> list);

        void onBannerAdLoadError(MMAdError error);
    }
}
