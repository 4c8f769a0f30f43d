/*
 * Shows a splash ad over a loading screen with a progress bar, reusing one inflated splash layout.
 * showSplashAd2 attaches the layout to a container, starts a time-driven progress animation and
 * asks the ad SDK to fill the inner ad container, and every terminal SDK event calls hideAd.
 * updateProgress feeds real load progress, and until the ad is exposed the bar shows the smaller
 * of that value and elapsed time measured over six seconds. requestFinish and hideAd together
 * decide when the layout is detached: it is removed once a finish has been requested and no ad is
 * showing, in whichever order those happen.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.hulumanor.R;
import com.smart.game.util.ChannelsHelper;
import com.smart.game.util.DeviceUtils;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;

public class SplashAdWrapper {

    /**
     * Main-thread handler that drives the progress animation: message 1 re-runs refreshProgress,
     * which reposts it every 200 ms while the bar is below 100.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1)
                refreshProgress();
        }
    };

    private static SplashAdWrapper instance = null;
    /**
     * Time over which the estimated progress rises from 0 to 100 before the ad is exposed.
     */
    private static int loadDurationMs = 6000;
    private ViewGroup splashView;
    private ViewGroup adContainer;
    private ViewGroup progressLayout;
    private TextView loadMessage;
    private LoadProgressBar progressBar;
    private Context context;
    private Activity activity;
    /**
     * Real load progress in percent. It starts at 100, so until updateProgress lowers it the bar
     * follows elapsed time alone.
     */
    private int progress = 100;//进度条进度
    private long startTime;
    /**
     * Starts true, so a finish requested before hideAd has run is held back until hideAd runs.
     */
    private boolean isShowing = true;//广告是否正在播放
    private ViewGroup container;
    private boolean finishRequested = false;
    /**
     * Once true, refreshProgress stops the timed estimate and draws progress as it stands.
     */
    private boolean adExposed = false;

    /**
     * Inflates the splash layout without a parent and keeps references to its children; nothing is
     * visible until attachToContainer adds the layout. The context is kept for later string
     * lookups and analytics.
     */
    public SplashAdWrapper(Context context) {
        this.context = context;
        splashView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.splash_layout, null);
        adContainer = splashView.findViewById(R.id.splash_container);
        progressLayout = splashView.findViewById(R.id.progress_layout);
        loadMessage = splashView.findViewById(R.id.load_message);
        progressBar = splashView.findViewById(R.id.load_progressbar);
    }

    /**
     * Lazy singleton; only the context passed on the first call is kept, and later calls ignore
     * their argument.
     */
    public static SplashAdWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardAdWrapper.class) {
                if (instance == null) {
                    instance = new SplashAdWrapper(context);
                }
            }
        }
        return instance;
    }

    public boolean isSplashAttached() {
        return splashView != null && splashView.getParent() != null;
    }

    /**
     * A View can have only one parent, so the layout is detached from any previous parent before
     * it is added here.
     */
    public void attachToContainer(ViewGroup container) {
        this.container = container;
        if (splashView.getParent() != null)
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        container.addView(splashView);
    }

    /**
     * Starts the splash. The activity is stored for hideAd, and the container is used only when
     * the layout is not already attached.
     */
    public void showSplashAd2(final Activity activity, ViewGroup container, final String tag, String posId) {
        this.activity = activity;
        isShowing = true;
        Log.d("SplashAdWrapper", "showAd: " + container);
        if (!isSplashAttached()) {
            attachToContainer(container);
        }
        // Resetting the start time and exposure flag restarts the timed estimate from 0.
        startTime = System.currentTimeMillis();
        adExposed = false;
        // The first refresh draws 0%, because elapsed time is about zero, and schedules the
        // repeating update.
        refreshProgress();

        com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "showSplashAd", tag);

        AdPosition position = null;
        // In a landscape build the ad size is given in density-independent units. The screen
        // height including virtual keys, divided by density, becomes the width, and the height
        // excluding virtual keys becomes the height; for example 2340 px at density 3.0 gives 780.
        // Otherwise the builder defaults are used.
        if ("sensorLandscape".equals(context.getResources().getString(R.string.screenOrientation))) {
            float height = DeviceUtils.getScreenHeightContainsVirtualKeyHeight(context) / DeviceUtils.getDensity(context);
            float width = DeviceUtils.getScreenHeightExcludeVirtualKeyHeight(context) / DeviceUtils.getDensity(context);
            float d = DeviceUtils.getDensity(context);
            Log.d("adsize->", "height-" + height + " width-" + width + " d-" + d);
            position = new AdPosition.Builder().setWidth((int) height).setHeight((int) width).build();
        } else {
            position = new AdPosition.Builder().build();
        }

        JJAdManager.getInstance().showSplashAd(activity, tag, adContainer, posId, new JJAdManager.LoadSplashListener() {
            @Override
            public void onAdLoaded() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onAdLoaded", tag);
            }

            @Override
            public void onAdClick() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onAdClick", tag);
            }

            // This and every other terminal event below (error, timeout, skip, dismiss, global
            // timeout) hides the splash. When the tag is "onAuthSuccess", channel SDKs are also
            // initialised at that moment, after the splash ends.
            @Override
            public void onAdClose() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onAdClose", tag);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public void onError(String channel, String msg) {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onError", tag, msg);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public void onTimeout() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onTimeout", tag);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public void onADExposure() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onADExposure", tag);
                // Exposure switches the bar from the timed estimate to the real progress value
                // without hiding anything.
                adExposed = true;
            }

            @Override
            public void onAdSkip() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onAdSkip", tag);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public void onADDismissed() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onADDismissed", tag);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public void onTTAdClick() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onTTAdClick", tag);
            }

            @Override
            public void onGlobalTimeout() {
                com.smart.game.analytics.EventReporter.onEvent(context, "splash_ad", "onGlobalTimeout", tag);
                hideAd();
                if ("onAuthSuccess".equals(tag)) {
                    ChannelsHelper.initChannelSdks(context);
                }
            }

            @Override
            public Intent getSplashCloseIntent() {
                return null;
            }
        }, false, position);
    }

    //移除开屏视图并重置状态
    public void hideAd() {
        // Relies on the activity stored by showSplashAd2; called before that, activity is null and
        // this throws.
        Log.d("SplashAdWrapper", "hideAd: ");
        // Removes the last child of the activity's content view when it has more than one, leaving
        // the first. For example, with two children the one at index 1 is removed.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int childCount = decorView.getChildCount();
        if (childCount > 1)
            decorView.removeView(decorView.getChildAt(childCount - 1));
        Log.d("SplashAdWrapper", "hideAd: childCount:" + childCount);
        adContainer.removeAllViews();
        // Marking the ad exposed stops the timed estimate, so the next refresh draws the stored
        // progress and does not reschedule. Setting isShowing false lets tryFinish detach the
        // layout, and a finish requested earlier is carried out now.
        adExposed = true;
        isShowing = false;
        if (finishRequested) {
            tryFinish();
        }
    }

    /**
     * Converts a count into a percent with integer division, so 3 of 4 gives 75; a total of zero
     * throws ArithmeticException.
     */
    public void updateProgress(int curProgress, int total) {
        progress = curProgress * 100 / total;
        refreshProgress();
    }

    public void requestFinish() {
        this.finishRequested = true;
        tryFinish();
    }

    /**
     * Detaches the splash layout only when no ad is showing. Otherwise nothing happens now, and
     * hideAd retries later if a finish was requested.
     */
    public void tryFinish() {
        Log.d("SplashAdWrapper", "callfinish");
        if (!isShowing) {
            Log.d("SplashAdWrapper", "finish");
            if (splashView.getParent() != null)
                ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
    }

    private void refreshProgress() {
        if (adExposed) {
            renderProgress(progress);
            return;
        }
        // Elapsed time as a percentage of loadDurationMs: 3000 ms gives 100*3000/6000 = 50. The
        // bar shows the smaller of this and progress, so with progress at 80 it shows 50.
        long subTime = Math.abs(System.currentTimeMillis() - startTime);
        int calProgress = (int) (100 * subTime) / loadDurationMs;
        int finalProgress = Math.min(progress, calProgress);
        renderProgress(finalProgress);
        // Reposts every 200 ms until 100 is reached. Removing the pending message first keeps a
        // single loop even when updateProgress also calls refreshProgress.
        if (finalProgress < 100) {
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * Values above 100 are clamped to 100. The text is the formatted load_progress_info string
     * with a percent sign appended.
     */
    private void renderProgress(int progress) {
        if (progressLayout.getVisibility() != View.VISIBLE)
            progressLayout.setVisibility(View.VISIBLE);
        progress = Math.min(progress, 100);
        progressBar.updateProgress(progress, 100);
        String msg = context.getString(R.string.load_progress_info);
        loadMessage.setText(String.format(msg, progress) + "%");
    }
}
