package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): a loaded template ad. showAd puts one
 * StubAdView into the container and reports onAdShow; a click on it reports onAdClicked, a long
 * click onAdDismissed.
 */
public class MMTemplateAd {
    private final Context context;
    private final ViewGroup container;
    private StubAdView view;

    MMTemplateAd(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        view = new StubAdView(context, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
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
