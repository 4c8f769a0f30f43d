/*
 * Reuses all of GroupBannerAdTask's group handling for interstitials and replaces only the request
 * step and the log tag. The request itself still goes through loadBannerAd, with the listener cast
 * to BannerAdListener.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;

/**
 *  分组广告结果处理：插屏
 */
public class GroupInterAdTask extends GroupBannerAdTask {
    public GroupInterAdTask(Context context, String EntranceId, String localFrom, JJAdManager.AdEventListener adEventListener, AdPosition adPosition) {
        super(context,EntranceId, localFrom, adEventListener,adPosition);
    }

    @Override
    protected void doRequest(BaseAdManager baseAdManager, AdConfigData adData, AdResponseListener li) {
        AdLog.debug("GroupInterAdTask", "requestAd -> adData= " + adData + " this= " + this.hashCode());
        baseAdManager.loadBannerAd(context, scene, adData, (JJAdManager.BannerAdListener) li, position);
    }


    @Override
    protected String getLogTag() {
        return "GroupInterAdTask";
    }
}
