package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StubAdView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the template ad loader. A load with an
 * empty ad id fails through onTemplateAdLoadError, any other answers one MMTemplateAd that will
 * show in the config's template container; both on the main looper.
 */
public class MMAdTemplate {
    private final String adId;

    public MMAdTemplate(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Nothing to set up in the stand-in.
     */
    public void onCreate() {
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        final MMAdError error = StubAdView.checkAdId(adId);
        StubAdView.deliver(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onTemplateAdLoadError(error);
                } else {
                    listener.onTemplateAdLoaded(Collections.singletonList(
                            new MMTemplateAd(config.getTemplateContainer())));
                }
            }
        });
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }
}
