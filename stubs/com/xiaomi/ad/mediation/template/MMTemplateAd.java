package com.xiaomi.ad.mediation.template;

import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): a loaded template ad. showAd puts one
 * StubAdView into the container and reports onAdShow; a click on it reports onAdClicked, a long
 * click onAdDismissed.
 */
public class MMTemplateAd {
    private final ViewGroup container;
    private StubAdView view;

    MMTemplateAd(ViewGroup container) {
        this.container = container;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        view = StubAdView.showIn(container, listener::onAdShow, listener::onAdClicked, listener::onAdDismissed);
    }

    public void destroy() {
        if (view != null) {
            view.remove();
        }
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFailed();

        void onError(MMAdError error);
    }
}
