package com.smart.system.jjcommon.group;

import static com.smart.system.jjcommon.XiaomiAdsTest.config;
import static com.smart.system.jjcommon.XiaomiAdsTest.mi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smart.TestSupport;
import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.XiaomiAdsTest;
import com.smart.system.jjcommon.XiaomiAdsTest.Rec;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.prefs.AdCountPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the group tasks rest on: ParallelRequestTask's priority window and request limit,
 * SingleAdTask's mix-count order and request-interval cap.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Runs only the main-looper tasks that are already due. The clock does not move, so a timer
     * such as the priority window stays open.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs group "g" in a GroupBannerAdTask whose requests the test answers itself. */
    private Map<String, JJAdManager.BannerAdListener> runGroup(Rec rec) {
        final Map<String, JJAdManager.BannerAdListener> requests = new HashMap<>();
        // The override replaces the real load and keeps each entry's listener by adId. This lets
        // the test choose which result arrives and when.
        new GroupBannerAdTask(activity, "scene", "g", rec, XiaomiAdsTest.POS) {
            @Override
            protected void doRequest(BaseAdManager manager, AdConfigData adData, AdResponseListener li) {
                requests.put(adData.adId, (JJAdManager.BannerAdListener) li);
            }
        }.run();
        // Idled so that work posted by run() has reached doRequest before the map is handed back.
        idle();
        return requests;
    }

    private AdBaseView view(int i) {
        AdBaseView view = new AdBaseView(activity);
        // The view carries entry i of group "g" in config order, so the task can tell which entry
        // answered. Under the first config, 0 is g1 and 1 is g2.
        view.setAdConfigData(AdConfigManager.getConfigMap().get("g").get(i));
        return view;
    }

    @Test
    public void parallelPriorityWindow() throws Exception {
        config("'g':[" + mi("g1", "mi_g1", "'adType':6,'priority':1,'priorityDuration':60000") + ","
                + mi("g2", "mi_g2", "'adType':6,'priority':2") + "]");
        // A lower-priority result is held while the window is open, delivered when it closes and
        // counted; the top result arriving after that is dropped.
        Rec held = new Rec();
        Map<String, JJAdManager.BannerAdListener> requests = runGroup(held);
        requests.get("g2").onBannerLoaded(view(1));
        idle();
        assertEquals(Collections.emptyList(), held.ev);
        // 61 s is past g1's priorityDuration of 60000 ms (60 s), so the window closes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        requests.get("g1").onBannerLoaded(view(0));
        assertEquals(Arrays.asList("loaded g2"), held.ev);
        // The count is read through a fresh view of the same entry, so it is the stored count for
        // g2.
        assertEquals(1, AdCountPreferences.getInstance(activity).getRequestCount(view(1).getmAdConfigData()));
        // A top-priority result is delivered at once, over a held one.
        Rec top = new Rec();
        requests = runGroup(top);
        requests.get("g2").onBannerLoaded(view(1));
        requests.get("g1").onBannerLoaded(view(0));
        assertEquals(Arrays.asList("loaded g1"), top.ev);
        // Idling past the window again shows that the held g2 result is never delivered after
        // g1's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("loaded g1"), top.ev);
        // The feed task hands held views over when the window closes, and leaves the list intact.
        Rec feed = new Rec();
        final Map<String, JJAdManager.FeedAdListener> feedRequests = new HashMap<>();
        new GroupFeedAdTask(activity, "scene", "g", 1, false, feed, XiaomiAdsTest.POS) {
            @Override
            protected void doRequest(BaseAdManager manager, AdConfigData adData, AdResponseListener li) {
                feedRequests.put(adData.adId, (JJAdManager.FeedAdListener) li);
            }
        }.run();
        idle();
        feedRequests.get("g2").onFeedAdsLoaded(new ArrayList<>(Arrays.asList(view(1))), null, "0", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("feed g2"), feed.ev);
        // The handed-over list still holds its one view.
        assertEquals(1, feed.feed.size());
        // An entry with no manager leaves the window: the next entry's result is delivered at
        // once, and the app hears no failure before it.
        config("'g':[{'adId':'g0','partner':'NONE','priority':1,'priorityDuration':60000},"
                + mi("g2", "mi_g2", "'adType':6,'priority':2") + "]");
        Rec noManager = new Rec();
        requests = runGroup(noManager);
        // There is no idleFor before this check, so g2 arrives without the 60 s window passing.
        requests.get("g2").onBannerLoaded(view(1));
        assertEquals(Arrays.asList("loaded g2"), noManager.ev);
    }

    @Test
    public void parallelRequestLimit() throws Exception {
        // A requestMax of 2 allows two delivered results; then the app hears onError.
        config("'l':[" + mi("l1", "mi_l1", "'adsType':3,'adType':6,'requestMax':2") + "]");
        Rec rec = new Rec();
        // Three calls against a requestMax of 2. The first two load and report exposure; the third
        // is refused.
        for (int i = 0; i < 3; i++) {
            JJAdManager.getInstance().getBannerAdView(activity, "scene", "l", rec);
            // Idled after every call so one call's load and exposure finish before the next
            // starts. This keeps the event order fixed.
            idle();
        }
        assertEquals(Arrays.asList("loaded l1", "exposure", "loaded l1", "exposure", "error"), rec.ev);
    }

    @Test
    public void singleTaskMixOrderAndRequestInterval() throws Exception {
        // Score = weight * decayFactor ^ mix count, highest first: 10 > 6, then 5 < 6, then 5 > 3.
        config("'m':[" + mi("ma", "mi_ma", "'adsType':4,'adType':2,'weight':10,'decayFactor':0.5") + ","
                + mi("mb", "mi_mb", "'adsType':4,'adType':2,'weight':6,'decayFactor':0.5") + "],"
                + "'v':[" + mi("v1", "mi_v1", "'adsType':4,'adType':2,'requestInterval':600000") + "]");
        Rec mix = new Rec();
        // Each pick raises that entry's mix count by one. Call 1: ma 10 vs mb 6, so ma. Call 2: ma
        // 5 vs mb 6, so mb. Call 3: ma 5 vs mb 3, so ma.
        for (int i = 0; i < 3; i++) {
            JJAdManager.getInstance().getInterstitialAd(activity, "scene", "m", mix);
            idle();
        }
        assertEquals(Arrays.asList("loaded ma", "exposure", "loaded mb", "exposure", "loaded ma", "exposure"), mix.ev);
        // Within requestInterval of the last exposure the task refuses to load.
        Rec capped = new Rec();
        // The second call comes with no clock advance. That is well inside the 600000 ms (10
        // minute) requestInterval, so it gives an error.
        for (int i = 0; i < 2; i++) {
            JJAdManager.getInstance().getInterstitialAd(activity, "scene", "v", capped);
            idle();
        }
        assertEquals(Arrays.asList("loaded v1", "exposure", "error"), capped.ev);
    }
}
