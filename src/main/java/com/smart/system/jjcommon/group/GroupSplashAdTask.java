/*
 * Shows a splash ad by trying a list of ad configs one after another through the SerialRequestTask
 * base. setAdList orders the entries by weight times decay raised to the stored mix count.
 * doRequest raises that count for each entry before asking the BaseAdManager to load it into the
 * container, and GroupSplashListener turns load callbacks into reports and task steps. A load
 * error is reported against getCurrentAd and handed to onNextRound, and a load success is reported
 * and ends the task via onDone. If the whole task fails, the caller's close intent is started, the
 * activity may be finished, and the caller gets onError with id "group".
 */
package com.smart.system.jjcommon.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** loop to request ad untill success or list end */
public class GroupSplashAdTask extends SerialRequestTask {
  /**
   * Hosts the ad load and is the activity that jump finishes when finishOnJump is set.
   */
  private final Activity activity;
  private final ViewGroup container;
  private final GroupSplashListener listener;
  private final boolean finishOnJump;
  private final AdPosition position;
  // 广告位
  private String adPosId;

  /**
   * Wraps the caller's splash listener. Plain events are forwarded when it is not null, while
   * error, timeout and loaded also report and drive the task.
   */
  private class GroupSplashListener implements JJAdManager.LoadSplashListener {
    private final JJAdManager.LoadSplashListener listener;

    public GroupSplashListener(JJAdManager.LoadSplashListener listener) {
      this.listener = listener;
    }

    /** 没有下一个广告可请求时  */
    public void notifyError(String errorId, String msg) {
      if (listener != null) {
        listener.onError(errorId, msg);
      }
    }

    @Override
    public void onAdClick() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onAdClick");
        listener.onAdClick();
      }
    }
    @Override
    public void onTTAdClick() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onTTAdClick");
        listener.onTTAdClick();
      }
    }
    @Override
    public void onAdClose() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onAdClose");
        listener.onAdClose();
      }
    }

    @Override
    public void onError(String errorId, String msg) {
      AdLog.debug("GroupSplashAdTask", "onError");
      // The report uses getCurrentAd because this callback carries no config, and the combined "id
      // : msg" string is what onNextRound receives.
      reportEvent(getCurrentAd(),adPosId,false,errorId,msg,false);
      onNextRound(errorId + " : " + msg);
    }
    @Override
    public void onTimeout() {
      // A timeout is reported as a failure with code 0 and forwarded, but unlike onError it does
      // not call onNextRound.
      reportEvent(getCurrentAd(),adPosId,false, String.valueOf(0),"onTimeout",false);
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onTimeout");
        listener.onTimeout();
      }
    }

    @Override
    public void onADExposure() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onADExposure");
        listener.onADExposure();
      }
    }

    @Override
    public void onAdLoaded() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onAdLoaded");
        listener.onAdLoaded();
      }

      // report final loaded AD:
      reportEvent(getCurrentAd(),adPosId,true, String.valueOf(0),"success",false);
      // Runs after the caller's onAdLoaded and the success report.
      onDone();
    }

    @Override
    public void onAdSkip() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onAdSkip");
        listener.onAdSkip();
      }
    }

    @Override
    public void onADDismissed() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onADDismissed");
        listener.onADDismissed();
      }
    }

    @Override
    public void onGlobalTimeout() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onGlobalTimeout");
        listener.onGlobalTimeout();
      }
    }

    @Override
    public Intent getSplashCloseIntent() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "getSplashCloseIntent");
        // Returns the caller's intent, or null when no caller listener was given, which
        // startMainActivity treats as nothing to start.
        return listener.getSplashCloseIntent();
      }
      return null;
    }
  }

  public GroupSplashAdTask(
      Activity activity,
      String adPosId,
      ViewGroup container,
      String groupKey,

      JJAdManager.LoadSplashListener listener,
      boolean finishOnJump,
      AdPosition position) {
    super(activity,adPosId,groupKey);
    this.activity = activity;
    this.container = container;
    this.listener = new GroupSplashListener(listener);
    this.finishOnJump = finishOnJump;
    this.position = position;
    this.adPosId = adPosId;
  }

  @Override
  public void doRequest(Context context, String adPosId, AdConfigData adConfig, BaseAdManager adManager) {
    // Counted on every attempt and before the load, so an ad that keeps being tried ranks lower in
    // later sorts even when it fails.
    AdMixExposurePreferences.getInstance(context.getApplicationContext()).increaseMixCount(adConfig.partner,adConfig.partnerAdId);
    adManager.loadSplashAd(
        activity, adPosId, container, adConfig, listener, finishOnJump, position);
  }

  @Override
  public void onRequestFailed(String errorMsg) {
    // The close intent is started before the caller hears onError, so the caller is notified after
    // navigation has begun.
    jump();
    listener.notifyError("group", errorMsg);
  }

  private void jump() {
    AdLog.debug("GroupSplashAdTask", "jump");
    // Passes the wrapper, which is never null, so the null check in startMainActivity only matters
    // for the activity.
    startMainActivity(activity, listener);
    // Finishes only when finishOnJump is set and the activity is not already finishing, so a
    // repeated failure does not finish it twice.
    if (activity != null && !activity.isFinishing() && finishOnJump) {
      activity.finish();
      AdLog.debug("GroupSplashAdTask", "jump -> finish");
    }
  }

  private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
    AdLog.debug("GroupSplashAdTask", "startMainActivity -->");
    if (listener == null || activity == null) {
      AdLog.debug("GroupSplashAdTask", "startMainActivity Illegal params.");
      return;
    }

    // With no intent nothing is started, yet jump may still finish the activity.
    Intent intent = listener.getSplashCloseIntent();
    if (intent != null) {
      AdLog.debug("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
      activity.startActivity(intent);
    }
  }

  /**
   * 按分值降序排列请求广告的数据源。
   *
   * @param adList 数据源
   */
  @Override
  public void setAdList(List<AdConfigData> adList) {

    Collections.sort(adList, new Comparator<AdConfigData>() {
      @Override
      public int compare(AdConfigData o1, AdConfigData o2){
        return compareScore(o1, o2);
      }

      // Score = weight * decay^mix; higher scores come first. Ties keep their order.
      public  int compareScore(AdConfigData o1,AdConfigData o2){

        // Needs a non-null activity; a null one makes the sort throw NullPointerException.
        int mix1 = AdMixExposurePreferences.getInstance(activity.getApplicationContext()).getMixCount(o1.partner,o1.partnerAdId);
        int mix2 = AdMixExposurePreferences.getInstance(activity.getApplicationContext()).getMixCount(o2.partner,o2.partnerAdId);

        AdLog.debug("GroupSplashAdTask","ascSort.."+ o1.name+ o1.getWeight()*Math.pow(o1.getDecayFactor(),mix1)+"o2="+o2.name+o2.getWeight()*Math.pow(o2.getDecayFactor(),mix2));
        //分值 = 权重 * 衰减系数^混量，分值高的排前面
        return Double.compare(o2.getWeight()*Math.pow(o2.getDecayFactor(),mix2), o1.getWeight()*Math.pow(o1.getDecayFactor(),mix1));
      }
    });
  }

}
