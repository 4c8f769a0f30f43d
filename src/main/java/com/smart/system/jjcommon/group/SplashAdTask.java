/*
 * Shows a splash ad by trying ad configs one after another through the SerialRequestTask base,
 * with no setAdList override and no mix count. doRequest loads each entry into the container with
 * the wrapped listener. SplashListener forwards events to the caller, reports error, timeout and
 * success against getCurrentAd, and either ends the task via onDone or hands errors to
 * onNextRound. If the task fails overall, jump starts the caller's close intent and may finish the
 * activity before the caller gets onError with id "group".
 */
package com.smart.system.jjcommon.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.BaseAdManager;

/** loop to request ad untill success or list end */
public class SplashAdTask extends SerialRequestTask {
  /**
   * Hosts the ad load, starts the close intent, and is finished by jump when finishOnJump is set.
   */
  private final Activity activity;
  private final ViewGroup container;
  private final SplashListener listener;
  /**
   * Passed to the ad manager with every load, and also decides whether jump finishes the activity.
   */
  private final boolean finishOnJump;
  private final AdPosition position;
  // 广告位
  private String adPosId;

  /**
   * Forwards to the caller's listener when it is not null. Error, timeout and loaded also report
   * and drive the task whatever the caller passed.
   */
  private class SplashListener implements JJAdManager.LoadSplashListener {
    private final JJAdManager.LoadSplashListener listener;

    public SplashListener(JJAdManager.LoadSplashListener listener) {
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
      // errorId is already a String, so String.valueOf leaves it unchanged except that a null
      // becomes "null".
      reportEvent(getCurrentAd(),adPosId,false,String.valueOf(errorId),msg,false);
      onNextRound(errorId + " : " + msg);
    }
    @Override
    public void onTimeout() {
      if (listener != null) {
        AdLog.debug("GroupSplashAdTask", "onTimeout");
        listener.onTimeout();
      }
      // The caller hears onTimeout before the failure report, and the task is not advanced here;
      // only onError calls onNextRound.
      reportEvent(getCurrentAd(),adPosId,false,String.valueOf(0),"onTimeout", false);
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
      // Ends the task only after the caller's onAdLoaded and the success report.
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
        return listener.getSplashCloseIntent();
      }
      // A null here makes startMainActivity start nothing.
      return null;
    }
  }

  public SplashAdTask(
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
    this.listener = new SplashListener(listener);
    this.finishOnJump = finishOnJump;
    this.position = position;
    this.adPosId = adPosId;
  }

  @Override
  public void doRequest(Context context, String adPosId, AdConfigData adConfig, BaseAdManager adManager) {
    adManager.loadSplashAd(
        activity, adPosId, container, adConfig, listener, finishOnJump, position);
  }

  @Override
  public void onRequestFailed(String errorMsg) {
    // Navigation runs first, so the caller's onError arrives after the close intent was started.
    jump();
    listener.notifyError("group", errorMsg);
  }

  private void jump() {
    AdLog.debug("GroupSplashAdTask", "jump");
    // Passes the wrapper, which is never null, so only a null activity makes startMainActivity
    // return early.
    startMainActivity(activity, listener);
    // The isFinishing check keeps a second failure from finishing the activity again.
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

    Intent intent = listener.getSplashCloseIntent();
    if (intent != null) {
      AdLog.debug("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
      activity.startActivity(intent);
    }
  }

}
