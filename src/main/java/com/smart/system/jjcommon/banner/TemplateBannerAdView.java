/*
 * Shows an MMTemplateAd inside an inflated container and ties the ad's lifetime to a group of
 * sibling views. showTemplateAd stores the ad and the listener, then starts the ad with an
 * interaction listener that reports expose, click and close to AdStatistics. It also hands the ad
 * to the base view through setPartnerAd. When the ad is dismissed, each still-live
 * TemplateBannerAdView in the supplied list is recycled: it is reported removed through the
 * FeedAdListener, the operate listener is told, and the view and its ad are destroyed.
 */
package com.smart.system.jjcommon.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.smart.system.jjcommon.stats.logger.UploadStatisticsManager;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.lang.ref.WeakReference;
import java.util.List;

public class TemplateBannerAdView extends AdBaseView {
    private static final String TAG = "b";

    boolean adShown = false;
    boolean adLoaded = false;
    boolean destroyed = false;

    private boolean enabled = true;

    private Context context;
    private ViewGroup adViewContainer;

    private JJAdManager.FeedAdListener feedAdListener;

    //小米模板广告
    private MMTemplateAd templateAd;


    public TemplateBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_express_banner_ad_view, this, true);
        adViewContainer = (FrameLayout) view.findViewById(R.id.iv_listitem_express);
    }

    public TemplateBannerAdView(Context context, AdConfigData adConfig, String fromId) {
        this(context, null);

        this.context = context;
        // context is set only by this constructor, and the statistics calls use this field, so it
        // stays null for views built from XML.
        this.mAdConfigData = adConfig;
        this.mFromId = fromId;
    }

    public TemplateBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ViewGroup getmAdViewContainer() {
        return adViewContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * views is read only when the ad is dismissed and is not copied, so entries added after this
     * call are recycled too. It must be non-null. This view is recycled only if the list holds it.
     */
    public TemplateBannerAdView showTemplateAd(final JJAdManager.FeedAdListener feedAdListener, final MMTemplateAd templateAd, List<WeakReference<AdBaseView>> views) {
        adShown = false;
        this.templateAd = templateAd;
        this.feedAdListener = feedAdListener;
        templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener(){

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdShow() {
                // The expose, click and close reports all carry the config and source id stored by
                // the constructor.
                AdStatistics.reportAdExpose(context, mAdConfigData, mFromId);
            }

            @Override
            public void onAdClicked() {
                AdStatistics.reportAdClick(context, mAdConfigData, mFromId);
            }

            @Override
            public void onAdDismissed() {
                AdStatistics.reportAdClose(context, mAdConfigData, mFromId);
                UploadStatisticsManager.getInstance(context).uploadIfNeeded();
                if (!views.isEmpty()) {
                    for (WeakReference<AdBaseView> view: views) {
                        // Null entries, and references whose view has been collected, are skipped;
                        // other AdBaseView types in the list are left alone.
                        if (view != null) {
                            AdLog.debug(TAG,"onDestroy call");
                            AdBaseView tempView = view.get();
                            if (tempView != null && tempView instanceof TemplateBannerAdView) {
                                ((TemplateBannerAdView) tempView).recycle();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdRenderFailed() {

            }

            @Override
            public void onError(MMAdError mmAdError) {

            }

        });
        setPartnerAd(templateAd);
        return this;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");

        destroyed = true;

        setOnClickListener(null);

        removeAllViews();

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // Once the listener is cleared here, a recycle after a direct onDestroy no longer calls
        // onFeedAdRemoved.
        feedAdListener = null;

        // The ad is destroyed only if showTemplateAd was called; otherwise templateAd is still
        // null.
        if (templateAd != null) {
            templateAd.destroy();
        }
    }

    /**
     * Reports this view back through the listener once, notifies the operate listener that the
     * view is removed, then destroys it. Order matters: onDestroy clears feedAdListener, so reporting
     * must come first.
     */
    public void recycle() {
        if (feedAdListener != null) {
            feedAdListener.onFeedAdRemoved(this);
            feedAdListener = null;
        }
        // The operate listener is notified on every recycle call, whereas the feed listener is
        // notified only once.
        if (getFeedViewOperateListener() != null) {
            getFeedViewOperateListener().onRemoveView();
        }
        onDestroy();
    }
}
