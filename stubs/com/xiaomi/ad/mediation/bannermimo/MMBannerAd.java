package com.xiaomi.ad.mediation.bannermimo;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): a loaded banner. show puts one
 * StubAdView into the container it is given and reports onAdShow; a click on it reports
 * onAdClicked, a long click onAdDismissed.
 */
public class MMBannerAd {
    private StubAdView view;

    MMBannerAd() {
    }

    public void show(ViewGroup container, final AdBannerActionListener listener) {
        view = StubAdView.showIn(container, listener::onAdShow, listener::onAdClicked, listener::onAdDismissed);
    }

    public void destroy() {
        if (view != null) {
            view.remove();
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
