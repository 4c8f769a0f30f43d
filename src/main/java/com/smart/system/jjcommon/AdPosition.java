/*
 * Describes an ad slot: its ad id, reporting from-id, width, height, requested ad count and
 * dark-theme flag. The values are set through the fluent Builder and copied once by build.
 */
package com.smart.system.jjcommon;

public class AdPosition {
    private String adId;
    /**
     * 上报的渠道id
     */
    private String fromId = "";
    private int width;
    private int height;
    private int adCount;
    private boolean isBlackTheme;

    /**
     * Private, so instances come only from Builder.build.
     */
    private AdPosition(Builder builder) {
        adId = builder.adId;
        fromId = builder.fromId;
        width = builder.width;
        height = builder.height;
        adCount = builder.adCount;
        isBlackTheme = builder.isBlackTheme;
    }

    public String getFromId() {
        return fromId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private String adId;
        /**
         * 上报的渠道id
         */
        private String fromId = "";
        /**
         * Size defaults to 0 unless set; FULL_WIDTH (-1) and AUTO_HEIGHT (-2) are the special
         * values declared below.
         */
        private int width = 0;
        private int height = 0;
        private int adCount;
        private boolean isBlackTheme;

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        /**
         * Passing null replaces the empty default with null.
         */
        public Builder setFromId(String fromId) {
            this.fromId = fromId;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder isBlackTheme(boolean blackTheme) {
            isBlackTheme = blackTheme;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several positions.
         */
        public AdPosition build() {
            return new AdPosition(this);
        }
    }

    /**
     * 高度自适应
     */
    public static final int AUTO_HEIGHT = -2;

    /**
     * 全屏宽度
     */
    public static final int FULL_WIDTH = -1;
}
