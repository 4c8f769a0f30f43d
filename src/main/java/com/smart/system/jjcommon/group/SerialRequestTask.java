/*
 * Requests a group's configs one after another in list order until a subclass reports success or
 * the chain runs out. run() loads the configs once, then requestNext picks the next one, skips
 * configs with no manager and hands the rest to the subclass's doRequest. The subclass reports
 * success with onDone or onSuccess, and moves on after a failure with onNextRound. The chain ends
 * in onGroupFailed when the list is used up or too long has passed since the last request started.
 * currentAd, lastAd, adIndex and startTime carry this progress between calls.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.List;

/**
 * 串行请求的抽象任务
 */
public abstract class SerialRequestTask implements Runnable {

    private final String groupKey;
    private final String scene;
    /**
     * Loaded once; a later run() reuses it, and adIndex is not reset there.
     */
    private List<AdConfigData> adList = null; // 配置数据
    private AdConfigData currentAd = null; // 当前正在执行加载的广告数据
    private AdConfigData lastAd = null; // 上一个正在加载的广告
    private int adIndex = 0;              // 下一个要加载的广告数据的序列号
    /**
     * Start of the latest request; 0 until the first one, which canRequestNext treats as no limit.
     */
    private long startTime;
    private boolean fromCache = false;
    private final Context context;

    /**
     * The scene is used in all statistics.
     */
    SerialRequestTask(Context context, String scene, String groupKey) {
        this.context = context;
        this.scene = scene;
        this.groupKey = groupKey;
    }

    @Override
    public void run() {
        AdStatistics.reportGroupRequest(context,groupKey, scene, fromCache);
        if (adList == null) {
            adList = AdConfigManager.getInstance().get(groupKey);
            if (adList == null || adList.isEmpty()) {
                AdLog.d("SerialRequestTask", "config empty");
                // Reported with a duration of 0 since no request has started.
                AdStatistics.reportGroupAdResponse(context, groupKey, null, scene, false, "0", "config empty", 0L, isFromCache());
                onRequestFailed("config empty");
                return;
            }
        }
        AdLog.d("SerialRequestTask", "request run ->");
        // Resets the shared lifecycle state, so requestNext forwards to a manager only a state set
        // after this point.
        LifecycleMonitor.getInstance().setState(LifecycleMonitor.LifecycleState.UNKNOWN);
        setAdList(adList);
        requestNext();
    }

    // 请求失败
    public abstract void onRequestFailed(String code);

    /**
     * Reports lastAd, the last config actually requested: when the list runs out currentAd is
     * unchanged and lastAd equals it, and when the time check stops the chain lastAd is the one
     * before the unrequested currentAd.
     */
    public void onGroupFailed(String errorCode) {
        AdLog.d("SerialRequestTask", "onError ->");
        AdLog.d("SerialRequestTask", "请求广告失败 ->" + (lastAd == null ? "" : lastAd));
        onRequestFailed(errorCode);
        long durations = System.currentTimeMillis() - startTime;
        AdStatistics.reportGroupAdResponse(context, groupKey, lastAd, scene, false, errorCode, "groupfialed", durations, isFromCache());
        lastAd = currentAd;
    }

    /**
     * Reports currentAd as the winner, with the duration since the latest request started.
     */
    public void onDone() {
        AdLog.d("SerialRequestTask", "onDone ->");
        AdLog.d("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long durations = System.currentTimeMillis() - startTime;
        AdStatistics.reportGroupAdResponse(context, groupKey, currentAd, scene, true, 0, "success", durations, isFromCache());
    }

    /**
     * Same as onDone, but the winning config is passed in instead of taken from currentAd.
     */
    public void onSuccess(AdConfigData adConfigData) {
        AdLog.d("SerialRequestTask", "onDone ->");
        AdLog.d("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long durations = System.currentTimeMillis() - startTime;
        AdStatistics.reportGroupAdResponse(context, groupKey, adConfigData, scene, true, 0, "success", durations, isFromCache());
    }


    public AdConfigData getLastAd() {
        return lastAd;
    }


    public AdConfigData getCurrentAd() {
        return currentAd;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * lastAd is set before nextAd() moves currentAd on.
     */
    public void requestNext() {
        lastAd = currentAd;
        // The time check uses the new config's requestTimeout against the time since the previous
        // request started: with a limit of 3000 ms, reaching it 3200 ms after that start ends the
        // group.
        AdConfigData adconfig = nextAd();
        //广告为空或者超过时间了
        if (adconfig == null || !canRequestNext()) {
            AdLog.d("SerialRequestTask", "已经无广告分组数据可请求");
            onGroupFailed("0");
            return;
        }
        final BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, adconfig);
        // Skips to the next config by recursion without touching startTime, so the following time
        // check still counts from the last request that started.
        if (manager == null) {
            AdLog.d("SerialRequestTask", "AdManager null, doNext ->");
            AdLog.d("SerialRequestTask", "开始新一轮请求 ->" );
            requestNext();
            return;
        }
        AdLog.d("SerialRequestTask", "doNext adData= " + adconfig);
        AdLog.d("SerialRequestTask", "开始请求广告 -> adData= " + adconfig);
        startTime = System.currentTimeMillis();
        AdStatistics.reportAdRequest(context, adconfig, scene, isFromCache());
        doRequest(context, scene, adconfig, manager);

        // The current lifecycle state is forwarded to the new manager after its request starts;
        // UNKNOWN forwards nothing.
        LifecycleMonitor.LifecycleState state = LifecycleMonitor.getInstance().getState();
        if (state == LifecycleMonitor.LifecycleState.RESUME) {
            manager.onResume(groupKey);
        } else if (state == LifecycleMonitor.LifecycleState.PAUSE) {
            manager.onPause(groupKey);
        } else if (state == LifecycleMonitor.LifecycleState.DESTROY) {
            manager.destroyAd(groupKey);
        }
    }

    public abstract void doRequest(Context mContext, String scene, AdConfigData nextAd, BaseAdManager mAdManager);

    /**
     * 本轮广告进行了一半，没有成功，开始下一轮请求
     *
     * @param reason 请求失败原因
     */
    public void onNextRound(String reason) {
        // The reason is not used; this just moves on to the next config.
        AdLog.d("SerialRequestTask", "开始新一轮请求判断 ->");
        requestNext();
    }

    /**
     * Advances adIndex and sets currentAd, so each config is handed out at most once per list.
     */
    private AdConfigData nextAd() {
        AdLog.d("SerialRequestTask", "getNextAd " + " total ads" + adList.size() + " currentad index" + adIndex);

        // Returns null once every config has been tried, which ends the chain with onGroupFailed("0").
        if (adIndex >= adList.size()) {
            return null;
        } else {
            currentAd = adList.get(adIndex);

            AdLog.d("SerialRequestTask", "getNextAd " + " total ads" + adList.size() + " currentad index" + adIndex + " " + currentAd.partner + "posid=" + currentAd.partnerAdId);
            adIndex++;
            return currentAd;
        }
    }

    // 首次请求，或距上次开始请求的时间未超过当前广告的时限
    public boolean canRequestNext() {

        AdLog.d("SerialRequestTask", "canDoNext " + " total ads" + (System.currentTimeMillis() - startTime) + " currentad index" + currentAd.requestTimeout);
        // True for the first request, else only while the time since the last start is under the
        // selected config's requestTimeout.
        return (startTime == 0 || (System.currentTimeMillis() - startTime) < currentAd.requestTimeout);
    }

    // 供子类实现
    public void setAdList(List<AdConfigData> adList) {}

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    /**
     * Passes the latest request's start time together with both the task's cache flag and the
     * caller's.
     */
    public void reportEvent(AdConfigData adData, String posId, boolean success, String errorCode, String errorMessage, boolean fromCache) {
        AdStatistics.reportAdResponseAdapter(context, adData, posId, success, errorCode, errorMessage, getStartTime(), isFromCache(), fromCache);
    }
}
