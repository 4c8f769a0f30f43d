/*
 * Hosts an MMBannerAd. The constructors inflate a layout into this view and keep its FrameLayout,
 * so a caller can place the banner through getmAdViewContainer. setBannerAd stores the ad so that
 * onDestroy can release it. The config constructor chains through the attribute constructors, so
 * inflation happens before the config and source id are stored.
 */
package com.smart.system.jjcommon.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

public class ExpressBannerAdView extends AdBaseView {
    private static final String TAG = "a";

    boolean adShown = false;
    boolean adLoaded = false;
    boolean destroyed = false;

    private boolean enabled = true;

    private Context context;
    private ViewGroup adViewContainer;

    //小米横幅广告
    private MMBannerAd bannerAd;


    public ExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_express_banner_ad_view, this, true);
        // The cast assumes the layout's iv_listitem_express element is a FrameLayout.
        adViewContainer = (FrameLayout) view.findViewById(R.id.iv_listitem_express);
    }

    public ExpressBannerAdView(Context context, AdConfigData adConfig, String fromId) {
        this(context, null);

        // context is set only here, so a view built from XML keeps it null.
        this.context = context;
        this.mAdConfigData = adConfig;
        this.mFromId = fromId;
    }

    public ExpressBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * Returns this for chaining; this method does not add the ad to the container.
     */
    public ExpressBannerAdView setBannerAd(MMBannerAd bannerAd) {
        this.bannerAd = bannerAd;
        return this;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");

        destroyed = true;

        setOnClickListener(null);

        removeAllViews();

        // Detaching from the parent here means a caller can destroy the view without removing it
        // first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // A view whose setBannerAd was never called skips the ad release.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
