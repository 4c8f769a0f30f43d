/*
 * Bundles what an ad request needs: the slot position, the ad configuration, a reporting from-id
 * and listeners for feed, banner and draw ad events. ParamsBuilder collects these with chained
 * setters, and build copies them into a new instance. That instance exposes only getters, so its
 * values stay fixed once it is built.
 */
package com.smart.system.jjcommon;

import com.smart.system.jjcommon.config.AdConfigData;

/**
 * 请求广告的各项参数
 */
public class AdRequestParams {

    private AdPosition position;
    private JJAdManager.FeedAdListener feedAdListener;
    private JJAdManager.BannerAdListener bannerListener;
    private JJAdManager.DrawAdEventListener drawAdListener;
    private AdConfigData config;
    /**
     * Kept apart from the position's own fromId; nothing here makes the two agree.
     */
    private String fromId;

    public AdConfigData getConfig() {
        return config;
    }

    public AdPosition getPosition() {
        return position;
    }


    public JJAdManager.FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }


    public String getFromId() {
        return fromId;
    }

    public JJAdManager.BannerAdListener getBannerListener() {
        return bannerListener;
    }

    public JJAdManager.DrawAdEventListener getDrawAdListener() {
        return drawAdListener;
    }

    /**
     * No field is required, and every setter overwrites the previous value.
     */
    public static class ParamsBuilder {

        private AdPosition position;
        private JJAdManager.FeedAdListener feedAdListener;
        private JJAdManager.BannerAdListener bannerListener;
        private JJAdManager.DrawAdEventListener drawAdListener;
        private AdConfigData config;
        private String fromId;


        public ParamsBuilder setFromId(String fromId) {
            this.fromId = fromId;
            return this;
        }

        public ParamsBuilder setConfig(AdConfigData config) {
            this.config = config;
            return this;
        }

        public ParamsBuilder setFeedAdListener(JJAdManager.FeedAdListener feedAdListener) {
            this.feedAdListener = feedAdListener;
            return this;
        }

        public ParamsBuilder setPosition(AdPosition position) {
            this.position = position;
            return this;
        }

        public ParamsBuilder setBannerListener(JJAdManager.BannerAdListener bannerListener) {
            this.bannerListener = bannerListener;
            return this;
        }

        public ParamsBuilder setDrawAdListener(JJAdManager.DrawAdEventListener drawAdListener) {
            this.drawAdListener = drawAdListener;
            return this;
        }

        /**
         * Fields never set stay null in the built params, so callers must check the listeners they
         * rely on.
         */
        public AdRequestParams build() {
            AdRequestParams params = new AdRequestParams();
            params.fromId = fromId;
            params.config = this.config;
            params.feedAdListener = this.feedAdListener;
            params.position = this.position;
            params.bannerListener = bannerListener;
            params.drawAdListener = drawAdListener;
            return params;
        }
    }
}
