package com.smart.system.jjcommon;

import com.smart.system.jjcommon.config.AdConfigData;

/**
 * 请求广告的各项参数
 */
public class AdRequestParams {

    private AdPosition position;
    private JJAdManager.FeedAdListener adListener;
    private JJAdManager.BannerAdListener feedListener;
    private JJAdManager.DrawAdEventListener drawAdListener;
    private AdConfigData config;
    private String fromId;

    public AdConfigData getConfig() {
        return config;
    }

    public AdPosition getPosition() {
        return position;
    }


    public JJAdManager.FeedAdListener getAdListener() {
        return adListener;
    }


    public String getFromId() {
        return fromId;
    }

    public JJAdManager.BannerAdListener getFeedListener() {
        return feedListener;
    }

    public JJAdManager.DrawAdEventListener getDrawAdListener() {
        return drawAdListener;
    }

    public static class ParamsBuilder {

        private AdPosition position;
        private JJAdManager.FeedAdListener adListener;
        private JJAdManager.BannerAdListener feedListener;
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

        public ParamsBuilder setAdListener(JJAdManager.FeedAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public ParamsBuilder setPosition(AdPosition position) {
            this.position = position;
            return this;
        }

        public ParamsBuilder setFeedListener(JJAdManager.BannerAdListener feedListener) {
            this.feedListener = feedListener;
            return this;
        }

        public ParamsBuilder setDrawAdListener(JJAdManager.DrawAdEventListener drawAdListener) {
            this.drawAdListener = drawAdListener;
            return this;
        }

        public AdRequestParams build() {
            AdRequestParams params = new AdRequestParams();
            params.fromId = fromId;
            params.config = this.config;
            params.adListener = this.adListener;
            params.position = this.position;
            params.feedListener = feedListener;
            params.drawAdListener = drawAdListener;
            return params;
        }
    }
}
