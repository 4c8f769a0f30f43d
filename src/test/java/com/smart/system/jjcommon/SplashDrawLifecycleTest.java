/*
 * Runs JJAdManager's splash, draw, banner and feed calls against CONFIG, loaded before each test,
 * and records every listener call through dynamic proxies in calls. Entries built by e get the
 * partner ad id "mi_" + adId, which is what the mix exposure counts key on. When all entries of a
 * group fail, splash reports a group error and starts the listener's close intent, and draw
 * reports "all failed". Lifecycle calls are checked through LifecycleMonitor's state and whether
 * banner views stay attached. The last test deinits first and asserts that each call is then
 * ignored.
 */
package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.smart.TestSupport;
import com.smart.system.jjcommon.group.LifecycleMonitor;
import com.smart.system.jjcommon.group.LifecycleMonitor.LifecycleState;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.receiver.DeviceStatusReceiver;
import com.smart.system.jjcommon.um.UmengAdManager;
import com.smart.system.jjcommon.vivo.VivoAdManager;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.ad.mediation.StubAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Splash, draw ads and the lifecycle calls through JJAdManager. */
@RunWith(RobolectricTestRunner.class)
public class SplashDrawLifecycleTest {
    /**
     * f1 is written out by hand without a partnerAdId; every other entry comes from e.
     */
    private static final String CONFIG = "{\"ads\":{\"sp\":[" + e("s1", "XIAOMI", 4, 1) + "],\"sp2\":["
            + e("s2", "TC", 2, 1) + "," + e("s3", "XIAOMI", 2, 1) + "],\"dr\":[" + e("d1", "XIAOMI", 4, 0) + ","
            + e("d2", "TC", 4, 0) + "],\"bn\":[" + e("b1", "XIAOMI", 4, 6) + "],\"bn2\":[" + e("b2", "XIAOMI", 4, 6)
            + "],\"fd\":[{\"adId\":\"f1\",\"partner\":\"XIAOMI\",\"adsType\":2,\"adType\":3}," + e("f2", "XIAOMI", 2, 3)
            + "],\"eye\":[" + e("e1", "UM", 4, 1) + "],\"eye2\":[" + e("e2", "VIVO", 4, 1) + "]}}";
    /**
     * The banner ids passed to the lifecycle calls.
     */
    private static final List<String> IDS = List.of("bn", "bn2");
    private final Application app = RuntimeEnvironment.getApplication();
    private final JJAdManager sdk = JJAdManager.getInstance();
    /**
     * A zero-size position for the draw ad calls.
     */
    private final AdPosition position = new AdPosition.Builder().setWidth(0).setHeight(0).build();
    private final List<String> calls = new ArrayList<>();
    /**
     * The one intent every splash listener proxy returns, so its action identifies where it came
     * from.
     */
    private final Intent close = new Intent("close");
    private Activity activity;

    @Before
    public void setUp() {
        // The config is loaded again before each test, after tearDown's reset.
        sdk.initConfigData(app, CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashRunsItsEntriesAndEndsInGroupErrorWithTheCloseIntent() {
        sdk.showSplashAd(activity, "scene", new FrameLayout(activity), "sp", listener(JJAdManager.LoadSplashListener.class));
        // One group error with code 0 is reported for the whole group, not one per entry.
        assertEquals(List.of("onError[group, 0]"), errors());
        assertEquals("close", shadowOf(activity).getNextStartedActivity().getAction());
        // This overload also finishes the activity.
        assertTrue(activity.isFinishing());
        AdMixExposurePreferences mix = AdMixExposurePreferences.getInstance(app);
        // s1 is counted once under XIAOMI with its id mi_s1.
        assertEquals(1, mix.getMixCount("XIAOMI", "mi_s1"));

        calls.clear();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // With the trailing false the close intent starts but the activity is not finished.
        sdk.showSplashAd(second, "scene", new FrameLayout(second), "sp2", listener(JJAdManager.LoadSplashListener.class), false);
        assertEquals(List.of("onError[group, 0]"), errors());
        assertEquals("close", shadowOf(second).getNextStartedActivity().getAction());
        assertFalse(second.isFinishing());
        // The XIAOMI entry s3 in sp2 keeps a count of 0.
        assertEquals(0, mix.getMixCount("XIAOMI", "mi_s3"));

        // No Umeng manager exists until the splash eye call for a UM entry creates one.
        assertNull(UmengAdManager.peekInstance());
        sdk.showSplashEyeView(activity, "eye");
        assertNotNull(UmengAdManager.peekInstance());
    }

    @Test
    public void drawAdsRunTheirGroupAndReportTheEndToTheListener() {
        sdk.getDrawAdView(activity, "req", "dr", 1, listener(JJAdManager.DrawAdEventListener.class), position);
        // All draw entries fail, so one error with a null view, 0 and "all failed" is reported.
        assertEquals(List.of("onDrawAdError[null, 0, all failed]"), calls);
        calls.clear();
        sdk.preLoadDrawAd(activity, "req", "dr", 1, listener(JJAdManager.DrawAdEventListener.class), position);
        // Preloading reports the same error and then a false result.
        assertEquals(List.of("onDrawAdError[null, 0, all failed]", "onDrawAdResult[false, null, 0, all failed]"), calls);
    }

    @Test
    public void lifecycleCallsReachTheManagersOfTheListedIds() throws Exception {
        View first = showBanner("bn");
        View second = showBanner("bn2");
        sdk.onResume(IDS);
        assertEquals(LifecycleState.RESUME, LifecycleMonitor.getInstance().getState());
        sdk.onPause(IDS);
        assertEquals(LifecycleState.PAUSE, LifecycleMonitor.getInstance().getState());
        // Losing focus must leave banners attached.
        sdk.onWindowFocusChanged(false, IDS);
        assertNotNull(first.getParent());

        // Only bn is destroyed: its view is detached and bn2's stays.
        sdk.onDestroy(List.of("bn"));
        assertEquals(LifecycleState.DESTROY, LifecycleMonitor.getInstance().getState());
        assertNull(first.getParent());
        assertNotNull(second.getParent());

        // App destroy detaches the remaining banner and unregisters the screen receiver.
        sdk.onAppDestroy();
        assertNull(second.getParent());
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).stream()
                .anyMatch(r -> r instanceof DeviceStatusReceiver));
    }

    @Test
    public void aSerialRequestStartedAfterALifecycleCallAppliesItsState() throws Exception {
        TCAgent.EVENTS.clear();
        // f1 has no partner ad id, so the feed group moves on to f2.
        sdk.getFeedAdView(activity, "scene", "fd", 1, listener(JJAdManager.ADUnifiedListener.class));
        // f1 fails (no partner ad id); f2 is requested after this call
        sdk.onDestroy(List.of("fd"));
        // The feed result comes later, so the list is polled until a call arrives.
        assertTrue(TestSupport.await(() -> !calls.isEmpty()));
        // f2's ad object was made after onDestroy, so only the state applied to it marks it
        assertTrue(TCAgent.EVENTS.stream().anyMatch(ev -> "resp_ad_adapter".equals(ev.id)
                && "success".equals(ev.map.get("errmsg")) && "3".equals(ev.map.get("ad_save_reason"))));
    }

    @Test
    public void everyCallBeforeInitDoesNothing() throws Exception {
        // Shown while the SDK is still up; it must stay attached because the later destroy calls
        // are ignored.
        View banner = showBanner("bn");
        sdk.deinit(app);
        calls.clear();
        sdk.showSplashAd(activity, "scene", new FrameLayout(activity), "sp", listener(JJAdManager.LoadSplashListener.class));
        sdk.showSplashEyeView(activity, "eye2");
        sdk.getDrawAdView(activity, "req", "dr", 1, listener(JJAdManager.DrawAdEventListener.class), position);
        sdk.preLoadDrawAd(activity, "req", "dr", 1, listener(JJAdManager.DrawAdEventListener.class), position);
        sdk.onResume(IDS);
        sdk.onPause(IDS);
        sdk.onWindowFocusChanged(true, IDS);
        sdk.onDestroy(IDS);
        sdk.onAppDestroy();
        // Lets any posted work run before asserting that nothing happened.
        TestSupport.idle();
        assertEquals(List.of(), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // eye2 is a VIVO entry, and no Vivo manager may be created.
        assertNull(VivoAdManager.peekInstance());
        assertEquals(LifecycleState.UNKNOWN, LifecycleMonitor.getInstance().getState());
        assertNotNull(banner.getParent());
    }

    /**
     * Shows a banner, waits for onAdLoaded and returns the newest StubAdView, which must be
     * attached.
     */
    private View showBanner(String adId) throws Exception {
        calls.clear();
        sdk.getBannerAdView(activity, "scene", adId, listener(JJAdManager.AdEventListener.class));
        assertTrue(TestSupport.await(() -> calls.stream().anyMatch(c -> c.startsWith("onAdLoaded"))));
        assertNotNull(StubAdView.last.getParent());
        return StubAdView.last;
    }

    private List<String> errors() {
        // A copy, so calls itself keeps every recorded entry.
        List<String> errors = new ArrayList<>(calls);
        errors.removeIf(c -> !c.startsWith("onError"));
        return errors;
    }

    /** A listener that records each call as name[args]; a splash listener's close intent is {@link #close}. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods go to the list, so the proxy answers equals, hashCode and
                // toString.
                return method.invoke(calls, args);
            }
            // Arrays.toString gives the "[group, 0]" form the assertions match.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Methods that return an Intent, such as a splash listener's, get close; every other
            // method returns null.
            return method.getReturnType() == Intent.class ? close : null;
        }));
    }

    private static String e(String adId, String partner, int adsType, int adType) {
        // Builds one entry's JSON with the partner ad id "mi_" + adId and showType 1.
        return "{\"adId\":\"" + adId + "\",\"partner\":\"" + partner + "\",\"partnerAdId\":\"mi_" + adId
                + "\",\"adsType\":" + adsType + ",\"adType\":" + adType + ",\"showType\":1}";
    }
}
