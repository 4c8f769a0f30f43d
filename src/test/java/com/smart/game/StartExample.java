/*
 * Runs the SDK end to end and prints each step instead of asserting. Before the class,
 * AdServerStub serves stubs/ad_config.json on port 18080. start waits for the config, shows and
 * finishes a splash through SplashAdWrapper, then asks for a reward ad directly through
 * JJAdManager and again through RewardAdWrapper, idling the main looper after each so callbacks
 * arrive.
 */
package com.smart.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.smart.game.ad.RewardAdWrapper;
import com.smart.game.ad.SplashAdWrapper;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import com.sun.net.httpserver.HttpServer;
import stubserver.AdServerStub;

/**
 * The README's start: the config and log server stand-in on this machine, then the app under
 * Robolectric (MyApplication from the manifest, a plain Activity), the splash wrapper and a reward
 * ad, printing what happens. Not a test (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static, so it lives across the class and is stopped in stopServer; 18080
        // matches the nav URL GameAppTest expects.
        server = AdServerStub.start(18080, new File("stubs/ad_config.json"));
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void start() throws Exception {
        say("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Polls up to 100 × 100 ms = 10 s, taking an "interstitial" position as the sign that the
        // server's config has been applied; on timeout it goes on and prints whatever positions
        // there are.
        for (int i = 0; i < 100 && !AdConfigManager.getConfigMap().containsKey("interstitial"); i++) {
            Thread.sleep(100);
        }
        say("config positions: " + AdConfigManager.getConfigMap().keySet());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        SplashAdWrapper splash = SplashAdWrapper.getInstance(activity);
        splash.showSplashAd2(activity, content, "start", "splash");
        idle();
        // Printing the attached state before and after requestFinish lets the two lines be
        // compared.
        say("splash layout attached after the splash ad ended: " + splash.isSplashAttached());
        splash.requestFinish();
        idle();
        say("splash layout attached after requestFinish: " + splash.isSplashAttached());

        // Each callback of interest prints a line; the download and install callbacks stay empty.
        JJAdManager.getInstance().showRewardAd(activity, "start", "reward_video", new JJAdManager.LoadRewardListener() {
            public void onError(String msg) { say("reward onError " + msg); }
            public void onLoaded() { say("reward onLoaded"); }
            public void onShowed() { say("reward onShowed"); }
            public void onClosed() { say("reward onClosed"); }
            public void onVideoComplete() { say("reward onVideoComplete"); }
            public void onDownloadStarted(String packageName) { }
            public void onDownloadFinished(String packageName, String path) { }
            public void onInstalled(String packageName, String packageSource) { }
            public void onClicked() { say("reward onClicked"); }
            public void onRewarded() { say("reward onRewarded"); }
        });
        idle();

        // Uses the position group "reward_group" rather than the single "reward_video" position of
        // the direct call.
        RewardAdWrapper.getInstance().showRewardAd2("start", activity, "start", "reward_group", new RewardAdWrapper.RewardCallback() {
            public void onRewarded2() { say("wrapper onRewarded2"); }
            public void onRewardFailed(String msg) { say("wrapper onRewardFailed " + msg); }
        });
        idle();
    }

    /**
     * Pumps the main looper 20 times with 50 ms pauses, about one second, so work posted back from
     * background threads gets run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
