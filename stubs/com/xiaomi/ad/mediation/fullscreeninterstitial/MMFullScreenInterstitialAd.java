package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): a loaded full-screen interstitial.
 * showAd lays one StubAdView over the activity and reports onAdShown; a click on it reports
 * onAdClicked, a long click removes it and reports onAdClosed.
 */
public class MMFullScreenInterstitialAd {
    private FullScreenInterstitialAdInteractionListener listener;
    private StubAdView view;

    MMFullScreenInterstitialAd() {
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = new StubAdView(activity, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(MMFullScreenInterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed(MMFullScreenInterstitialAd.this);
                }
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(MMFullScreenInterstitialAd.this);
                }
            }
        });
    }

    public void onDestroy() {
        if (view != null) {
            view.remove();
        }
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);
    }
}
