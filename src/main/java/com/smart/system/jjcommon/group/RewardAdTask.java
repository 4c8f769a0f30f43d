/*
 * Loads a reward video by trying ad configs one at a time through the SerialRequestTask base, with
 * no mix counting and no setAdList override. doRequest hands each entry and the wrapped listener
 * to the BaseAdManager. RewardListener forwards events to the caller, reports each load result,
 * and either ends the task via onDone or passes the failure to onNextRound. onRequestFailed tells
 * the caller through onError.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

public class RewardAdTask extends SerialRequestTask{
  private final RewardListener listener;

  /**
   * Passed to every loadRewardAd call, and inverted into the fromCache flag by the constructor.
   */
  private boolean exclusive;

  /**
   * Kept so that the inner listener can report against this ad position.
   */
  private String adPosId;

  private class RewardListener implements JJAdManager.AdStatusListener {


    private final JJAdManager.LoadRewardListener listener;

    public RewardListener(JJAdManager.LoadRewardListener listener){
      this.listener = listener;
    }

    public void notifyError(String msg){
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onError");
        listener.onError(msg);
      }
    }


    @Override
    public void onAdShow() {
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onShowed");
        listener.onShowed();
      }
    }

    @Override
    public void onAdClose() {
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onClosed");
        listener.onClosed();
      }
    }

    @Override
    public void onVideoComplete() {
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onVideoComplete");
        listener.onVideoComplete();
      }
    }

    @Override
    public void onRewarded() {
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onRewarded");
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
      if (listener != null){
        AdLog.debug("GroupRewardAdTask","onLoaded");
        listener.onLoaded();
      }

      // report done
      reportEvent(adConfig,adPosId,true, String.valueOf(0),"success",false);
      // Reached only from onAdReady, while failures go to onNextRound, so each load result leads
      // to one of the two.
      onDone();
    }

    /**
     * 广告状态：加载失败
     *
     * @param errorId  错误码
     * @param errorMsg 错误信息
     * @param adConfig
     */
    @Override
    public void onAdFailed(int errorId, String errorMsg, AdConfigData adConfig) {
      AdLog.debug("GroupRewardAdTask","onError");
      // The numeric code is sent to reporting as text, and only the message moves on to
      // onNextRound.
      reportEvent(adConfig,adPosId,false,String.valueOf(errorId),errorMsg, false);
      onNextRound(errorMsg);
    }
  }

  public RewardAdTask(Context context,
                      String adPosId,
                      String groupKey,
                      JJAdManager.LoadRewardListener listener,
                      boolean exclusive) {
    super(context,adPosId,groupKey);
    this.exclusive = exclusive;
    this.adPosId = adPosId;
    this.listener = new RewardListener(listener);
    // An exclusive request is marked as not from cache; this class does not read the flag back.
    setFromCache(!exclusive);
  }

  @Override
  public void doRequest(Context context, String adPosId, AdConfigData adConfig,BaseAdManager adManager) {
    adManager.loadRewardAd(context,adPosId,adConfig,listener,exclusive);
  }

  @Override
  public void onRequestFailed(String errorMsg) {
    // The wrapper forwards to the caller's onError only if a listener was given; otherwise nothing
    // is reported to the caller.
    listener.notifyError(errorMsg);
  }

}
