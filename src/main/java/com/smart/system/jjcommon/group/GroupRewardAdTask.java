/*
 * Runs a reward-video request over a list of ad configs, one entry at a time, through the
 * SerialRequestTask base. setAdList orders the entries by score, and doRequest raises a stored mix
 * count for non-cache tasks before asking the BaseAdManager to load the entry. GroupRewardListener
 * then reports each result: a ready ad ends the task through onDone, and a failure goes to
 * onNextRound. When the group fails, the caller gets onError and a group response with the elapsed
 * time is reported.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 激励视频组调度 */
public class GroupRewardAdTask extends SerialRequestTask {
  /**
   * Used by the comparator in setAdList to reach the mix-count preferences, and by onGroupFailed
   * for statistics.
   */
  private Context appContext;
  private final GroupRewardListener listener;
  private boolean exclusive;
  private String adPosId;
  private String groupKey;

  /**
   * Adapts the manager's status callbacks to the caller's LoadRewardListener. Forwarding is
   * skipped when the caller passed null, but reporting and task advancement still run.
   */
  private class GroupRewardListener implements JJAdManager.AdStatusListener {

    private final JJAdManager.LoadRewardListener listener;

    public GroupRewardListener(JJAdManager.LoadRewardListener listener) {
      this.listener = listener;
    }

    /** 没有下一个广告可请求时 */
    public void notifyError(String msg) {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onError");
        listener.onError(msg);
      }
    }

    @Override
    public void onAdShow() {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onShowed");
        listener.onShowed();
      }
    }

    @Override
    public void onAdClose() {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onClosed");
        listener.onClosed();
      }
    }

    @Override
    public void onVideoComplete() {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onVideoComplete");
        listener.onVideoComplete();
      }
    }

    @Override
    public void onRewarded() {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onRewarded");
        listener.onRewarded();
      }
    }

    /**
     * 广告状态：已加载
     *
     * @param adConfig
     */
    @Override
    public void onAdReady(AdConfigData adConfig) {
      if (listener != null) {
        AdLog.debug("GroupRewardAdTask", "onLoaded");
        listener.onLoaded();
      }

      // report done
      reportEvent(adConfig,adPosId,true, String.valueOf(0),"success",false);
      // Reached only on success, while a failure goes to onNextRound, so each load result leads to
      // exactly one of the two.
      onDone();
    }

    /**
     * 广告状态：加载失败
     *
     * @param errorId 错误码
     * @param errorMsg 错误信息
     * @param adConfig
     */
    @Override
    public void onAdFailed(int errorId, String errorMsg, AdConfigData adConfig) {
      AdLog.debug("GroupRewardAdTask", "onError");
      // Reports the failed entry with its numeric code as text, then passes only the message on to
      // onNextRound.
      reportEvent(adConfig,adPosId,false, String.valueOf(errorId),errorMsg,false);
      onNextRound(errorMsg);
    }
  }

  public GroupRewardAdTask(
      Context context,
      String adPosId,  String groupKey,
      JJAdManager.LoadRewardListener listener,
      boolean exclusive) {
    super(context,adPosId,groupKey);
    this.exclusive = exclusive;
    this.listener = new GroupRewardListener(listener);
    appContext = context;
    this.adPosId = adPosId;
    this.groupKey = groupKey;
    // With exclusive true, fromCache is false, which is what makes doRequest count mix exposures;
    // a non-exclusive task skips the count.
    setFromCache(!exclusive);
  }

  @Override
  public void doRequest(Context context, String adPosId, AdConfigData adConfig,BaseAdManager adManager) {
    //请求之前记录混量
    if(!isFromCache()){
      AdMixExposurePreferences.getInstance(context.getApplicationContext()).increaseMixCount(adConfig.partner,adConfig.partnerAdId);
    }
    adManager.loadRewardAd(context, adPosId, adConfig, listener, exclusive);
  }

  @Override
  public void onGroupFailed(String message) {
    AdLog.debug("GroupRewardAdTask", "没有下一个广告可请求 onError ->");
    // The caller is notified first. The statistics call then reports getLastAd with result false
    // and the time since getStartTime, for example 1500 if the task started 1.5 s earlier.
    onRequestFailed(message);
    long duration = System.currentTimeMillis() - getStartTime();
    // final response below 'adPosId' with fail.
    AdStatistics.reportGroupAdResponse(appContext, groupKey, getLastAd(), adPosId,
            /*result*/ false,message,"groupfialed", duration,
            /*fromCache*/ isFromCache());
  }


  @Override
  public void onRequestFailed(String errorMsg) {
    listener.notifyError(errorMsg);
  }


  /**
   * 按分值降序排列请求广告的数据源。
   * @param adList 数据源
   */
  @Override
  public void setAdList(List<AdConfigData> adList) {

    // Sorts in place, so the caller's own list is reordered, and every comparison reads both mix
    // counts from preferences again.
    Collections.sort(adList, new Comparator<AdConfigData>() {
      @Override
      public int compare(AdConfigData o1, AdConfigData o2){
        return compareScore(o1, o2);
      }

      public  int compareScore(AdConfigData o1,AdConfigData o2){

        int mix1 = AdMixExposurePreferences.getInstance(appContext.getApplicationContext()).getMixCount(o1.partner,o1.partnerAdId);
        int mix2 = AdMixExposurePreferences.getInstance(appContext.getApplicationContext()).getMixCount(o2.partner,o2.partnerAdId);

        AdLog.debug("GroupRewardAdTask","ascSort.."+ o1.name+ o1.getWeight()*Math.pow(o1.getDecayFactor(),mix1)+"o2="+o2.name+o2.getWeight()*Math.pow(o2.getDecayFactor(),mix2));
        //分值 = 权重 * 衰减系数^混量，分值高的排前面
        return Double.compare(o2.getWeight()*Math.pow(o2.getDecayFactor(),mix2), o1.getWeight()*Math.pow(o1.getDecayFactor(),mix1));
      }
    });
  }

  @Override
  public boolean canRequestNext() {
    // Returns true in every state, so this override never blocks the next request itself.
    return true;
  }

}
