package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smart.TestSupport;
import com.smart.system.jjcommon.banner.ExpressBannerAdView;
import com.smart.system.jjcommon.banner.TemplateBannerAdView;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.xiaomi.ad.mediation.StubAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reward, interstitial (and its cache), banner and feed for each ads type, and their preloads,
 * through JJAdManager with XIAOMI entries and the mediation stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAdsTest {
    /**
     * Zero width and height; every preload call gets this position.
     */
    public static final AdPosition POS = new AdPosition.Builder().setWidth(0).setHeight(0).build();
    private final JJAdManager jj = JJAdManager.getInstance();
    /**
     * A recorder shared by the preload tests, whose expected lists grow across several calls.
     */
    private final Rec rec = new Rec();
    private Activity activity;

    @Before
    public void setUp() {
        // A set-up Activity is the context that every show, load and preload call gets.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** The config: positions given as single-quoted JSON ('pos':[entry, ...], ...). */
    public static void config(String ads) throws Exception {
        AdConfigManager.parseAdConfig("{'ads':{" + ads + "}}");
    }

    /** A XIAOMI entry; an empty partnerAdId makes the stand-in fail its load. */
    public static String mi(String adId, String partnerAdId, String more) {
        // more is spliced in after a comma as further key:value pairs, without braces.
        return "{'adId':'" + adId + "','partner':'XIAOMI','partnerAdId':'" + partnerAdId + "'," + more + "}";
    }

    /** Records every callback of the app's listeners as a short word. */
    public static class Rec implements JJAdManager.AdEventListener, JJAdManager.PreLoadAdEventListener,
            JJAdManager.ADUnifiedListener, JJAdManager.LoadRewardListener {
        /**
         * Callback words in arrival order; tests compare whole lists, so an extra or a missing
         * callback fails.
         */
        public final List<String> ev = new ArrayList<>();
        /**
         * Views handed back through onAdLoaded and loadAdSuccess; removeView checks membership
         * here.
         */
        public final List<AdBaseView> views = new ArrayList<>();

        public void onAdLoaded(AdBaseView v) {
            views.add(v);
            // " cached" is added when the view reports getUseCache, as happens after a preload.
            ev.add("loaded " + v.getmAdConfigData().adId + (v.getUseCache() ? " cached" : ""));
        }
        public void onADDismissed() { ev.add("dismissed"); }
        public void onAdClose() { ev.add("close"); }
        /**
         * "error" here and "onError" below keep the AdEventListener and LoadRewardListener error
         * callbacks apart.
         */
        public void onError() { ev.add("error"); }
        public void onAdClick() { ev.add("click"); }
        public void onADExposure() { ev.add("exposure"); }
        public void preLoadedAd(boolean success) { ev.add("preloaded " + success); }
        public List<AdBaseView> feed;

        public void loadAdSuccess(List<AdBaseView> ads) {
            feed = ads;
            views.addAll(ads == null ? new ArrayList<AdBaseView>() : ads);
            // A null list is recorded as "feed none"; otherwise only the first ad's adId is
            // written.
            ev.add(ads == null ? "feed none" : "feed " + ads.get(0).getmAdConfigData().adId);
        }
        /**
         * "removed other" would show the removal of a view this Rec never received.
         */
        public void removeView(AdBaseView v) { ev.add(views.contains(v) ? "removed" : "removed other"); }
        public void onLoaded() { ev.add("onLoaded"); }
        public void onDownloadStarted(String fileName) { }
        public void onDownloadFinished(String fileName, String appName) { }
        public void onInstalled(String fileName, String appName) { }
        public void onError(String message) { ev.add("onError"); }
        public void onRewarded() { ev.add("onRewarded"); }
        public void onClicked() { ev.add("onClicked"); }
        public void onShowed() { ev.add("onShowed"); }
        public void onVideoComplete() { ev.add("onVideoComplete"); }
        public void onClosed() { ev.add("onClosed"); }
    }

    private static void idle() {
        // Runs only main-looper work that is already due; the clock does not move, so entry
        // timeouts never fire here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock past the entries' 5 s request timeouts. */
    private static void pastTimeouts() {
        // 6 s is past the 5 s timeouts, so any pending timeout callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void rewardShowLoadAndFallThrough() throws Exception {
        // Type 4 (GroupRewardAdTask) sorts by weight, type 2 (RewardAdTask) keeps the order: both
        // try the failing entry first and go on to the next.
        config("'rg':[" + mi("rg0", "", "'adsType':4,'adType':10,'weight':10") + ","
                + mi("rg1", "mi_rg", "'adsType':4,'adType':10,'weight':5") + "],"
                + "'rs':[" + mi("rs0", "", "'adsType':2,'adType':10") + ","
                + mi("rs1", "mi_rs", "'adsType':2,'adType':10") + "],"
                + "'xg':[" + mi("xg0", "", "'adsType':4,'adType':10") + "," + mi("xg1", "", "'adsType':4,'adType':10") + "],"
                + "'xs':[" + mi("xs0", "", "'adsType':2,'adType':10") + "],"
                + "'rk':[" + mi("rk", "mi_rk", "'adsType':4,'adType':10") + "]");
        List<String> shown = Arrays.asList("onLoaded", "onShowed", "onVideoComplete", "onRewarded", "onClosed");
        // A fresh Rec per call keeps each call's callbacks apart.
        for (String pos : new String[]{"rg", "rs"}) {
            Rec show = new Rec();
            jj.showRewardAd(activity, "scene", pos, show);
            idle();
            assertEquals(pos, shown, show.ev);
            Rec load = new Rec();
            jj.loadRewardAd(activity, "scene", pos, load);
            idle();
            // A load reports only onLoaded; the failed first entry adds no error word.
            assertEquals(pos, Arrays.asList("onLoaded"), load.ev);
        }
        // Only the group task's show counts its requests (a load counts none).
        assertEquals(1, AdMixExposurePreferences.getInstance(activity).getMixCount("XIAOMI", "mi_rg"));
        // rs (type 2) records no mix count, even though its show succeeded.
        assertEquals(0, AdMixExposurePreferences.getInstance(activity).getMixCount("XIAOMI", "mi_rs"));
        // A preloaded video is kept: the next show plays it at once, without a new load.
        Rec load = new Rec();
        jj.loadRewardAd(activity, "scene", "rk", load);
        idle();
        Rec kept = new Rec();
        jj.showRewardAd(activity, "scene", "rk", kept);
        // onLoaded comes at once, before any looper run, because the kept video needs no new load.
        assertEquals(Arrays.asList("onLoaded"), kept.ev);
        idle();
        assertEquals(shown, kept.ev);
        // Positions whose entries all fail report a single onError and no other callback.
        for (String pos : new String[]{"xg", "xs"}) {
            Rec failed = new Rec();
            jj.showRewardAd(activity, "scene", pos, failed);
            idle();
            assertEquals(pos, Arrays.asList("onError"), failed.ev);
        }
    }

    @Test
    public void interstitialShowsWithMappedEvents() throws Exception {
        config("'i4':[" + mi("i4", "mi_i4", "'adsType':4,'adType':2") + "],"
                + "'i3':[" + mi("i3", "mi_i3", "'adsType':3,'adType':2") + "]");
        for (String pos : new String[]{"i4", "i3"}) {
            Rec r = new Rec();
            jj.getInterstitialAd(activity, "scene", pos, r);
            idle();
            StubAdView.last.performClick();
            StubAdView.last.performLongClick();
            assertEquals(pos, Arrays.asList("loaded " + pos, "exposure", "click", "close"), r.ev);
        }
        // An ad object destroyed while its load is pending does not show the late ad.
        jj.getInterstitialAd(activity, "scene", "i4", new Rec());
        // Destroy comes before idle, so the load is still pending.
        jj.onAppDestroy();
        StubAdView.last = null;
        idle();
        assertNull(StubAdView.last);
    }

    @Test
    public void interstitialPreloadFillsCacheAndGetShowsAndRefillsIt() throws Exception {
        // Two entries of one partner slot: the pool is keyed by partnerAdId.
        String cache = "'adsType':4,'adType':2,'cacheEnabled':true,'preloadEnabled':true,'minCacheCount':1,'mCacheTime':600000";
        config("'ip':[" + mi("ip", "mi_ic", cache) + "],'iq':[" + mi("iq", "mi_ic", cache) + "]");
        // The ip entry; its cache count covers iq too, because both share partnerAdId mi_ic.
        AdConfigData entry = AdConfigManager.getConfigMap().get("ip").get(0);
        Rec r = new Rec();
        jj.preLoadInterstitalAdView(activity, "scene", "ip", r, POS);
        idle();
        assertEquals(Arrays.asList("preloaded true"), r.ev);
        assertEquals(1, AdCachePool.getCachedAdCount(entry));
        jj.getInterstitialAd(activity, "scene", "ip", r);
        idle();
        // Still 1: the show took the cached ad and the pool was refilled to minCacheCount.
        assertEquals(1, AdCachePool.getCachedAdCount(entry));
        jj.getInterstitialAd(activity, "scene", "iq", r);
        idle();
        // Both positions were served from the one pool, and each show gave an exposure.
        assertEquals(Arrays.asList("preloaded true", "loaded ip cached", "exposure", "loaded iq cached", "exposure"), r.ev);
        assertEquals(1, AdCachePool.getCachedAdCount(entry));
    }

    @Test
    public void cachePoolExpiryAndEviction() {
        AdConfigData c = new AdConfigData();
        c.partnerAdId = "pool";
        c.cacheEnabled = true;
        // The pool keeps two ads at most and treats ads older than 10 s as expired.
        c.minCacheCount = 2;
        c.mCacheTime = 10_000;
        final List<String> released = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Each pair is a name and an age in ms: stale and old are 60 s old, past the 10 s limit,
        // mid is 5 s old and new is fresh.
        String[][] ads = {{"stale", "60000"}, {"old", "60000"}, {"mid", "5000"}, {"new", "0"}};
        for (String[] ad : ads) {
            AdCachePool.putCachedAd(new AdCachePool.CachedAd<String>(ad[0], "pool", now - Long.parseLong(ad[1])) {
                @Override
                public void release() {
                    released.add(getAd());
                }
            }, c);
            if (ad[0].equals("stale")) {
                // An ad older than mCacheTime is never handed out, and is released.
                assertNull(AdCachePool.takeCachedAd(c));
            }
        }
        // Kept to minCacheCount, the pool lets the oldest ad go, not a fresh one.
        assertEquals(2, AdCachePool.getCachedAdCount(c));
        // stale went at the take above; putting new made three ads, one above minCacheCount 2, so
        // old, the oldest, was released.
        assertEquals(Arrays.asList("stale", "old"), released);
        // Takes hand out the newest ad first.
        assertEquals("new", AdCachePool.takeCachedAd(c).getAd());
        assertEquals("mid", AdCachePool.takeCachedAd(c).getAd());
        // Once both ads are taken the pool returns null.
        assertNull(AdCachePool.takeCachedAd(c));
    }

    @Test
    public void bannerForAdsTypes234() throws Exception {
        // Types 2 and 3 order by priority, type 4 by weight: the failing entry comes first.
        config("'b2':[" + mi("b2x", "", "'adsType':2,'adType':6,'priority':1") + ","
                + mi("b2", "mi_b2", "'adsType':2,'adType':6,'priority':2") + "],"
                + "'b3':[" + mi("b3x", "", "'adsType':3,'adType':6,'priority':1") + ","
                + mi("b3", "mi_b3", "'adsType':3,'adType':6,'priority':2") + "],"
                + "'b4':[" + mi("b4x", "", "'adsType':4,'adType':6,'weight':10") + ","
                + mi("b4", "mi_b4", "'adsType':4,'adType':6,'weight':5") + "]");
        for (String pos : new String[]{"b2", "b3", "b4"}) {
            Rec r = new Rec();
            jj.getBannerAdView(activity, "scene", pos, r);
            idle();
            ExpressBannerAdView view = (ExpressBannerAdView) r.views.get(0);
            assertSame(view.getmAdViewContainer(), StubAdView.last.getParent());
            StubAdView.last.performClick();
            StubAdView.last.performLongClick();
            assertEquals(pos, Arrays.asList("loaded " + pos, "exposure", "click", "close"), r.ev);
        }
    }

    @Test
    public void bannerPreload() throws Exception {
        // No preloadEnabled key here, unlike the interstitial entries.
        String cache = "'adType':6,'cacheEnabled':true,'minCacheCount':1";
        config("'p2':[" + mi("p2a", "mi_p2a", "'adsType':2,'priority':1," + cache) + ","
                + mi("p2b", "mi_p2b", "'adsType':2,'priority':2," + cache) + "],"
                + "'p4':[" + mi("p4", "mi_p4", "'adsType':4," + cache) + "],"
                + "'p3':[" + mi("p3", "mi_p3", "'adsType':3," + cache) + "]");
        List<String> expected = new ArrayList<>();
        for (String pos : new String[]{"p2", "p4", "p3"}) {
            // rec is shared, so expected gathers the words of every position in turn.
            jj.preLoadBannerAdView(activity, "scene", pos, rec, POS);
            idle();
            // Types 2 and 4 report success; the type 3 preload reports false even though its entry
            // has a partnerAdId.
            expected.add("preloaded " + !pos.equals("p3"));
        }
        // A done preload does not go on to the next entry when that entry's timeout passes.
        pastTimeouts();
        assertEquals(expected, rec.ev);
        // The p4 banner comes from its preload's cache, so it is marked cached.
        jj.getBannerAdView(activity, "scene", "p4", rec);
        idle();
        expected.addAll(Arrays.asList("loaded p4 cached", "exposure"));
        assertEquals(expected, rec.ev);
    }

    @Test
    public void feedForAdsTypes234AndDismiss() throws Exception {
        config("'f2':[" + mi("f2x", "", "'adsType':2,'adType':3,'priority':1") + ","
                + mi("f2", "mi_f2", "'adsType':2,'adType':3,'priority':2") + "],"
                + "'f3':[" + mi("f3x", "", "'adsType':3,'adType':3,'priority':1") + ","
                + mi("f3", "mi_f3", "'adsType':3,'adType':3,'priority':2") + "],"
                + "'f4':[" + mi("f4x", "", "'adsType':4,'adType':3,'weight':10") + ","
                + mi("f4", "mi_f4", "'adsType':4,'adType':3,'weight':5") + "]");
        for (String pos : new String[]{"f2", "f3", "f4"}) {
            Rec r = new Rec();
            // Asks for a single feed ad.
            jj.getFeedAdView(activity, "scene", pos, 1, r);
            idle();
            TemplateBannerAdView view = (TemplateBannerAdView) r.views.get(0);
            assertSame(view.getmAdViewContainer(), StubAdView.last.getParent());
            // A long click dismisses the feed through removeView with the same view, recorded as
            // removed; no exposure or click words are expected.
            StubAdView.last.performLongClick();
            assertEquals(pos, Arrays.asList("feed " + pos, "removed"), r.ev);
        }
    }

    @Test
    public void feedPreload() throws Exception {
        String cache = "'adType':3,'cacheEnabled':true,'minCacheCount':1";
        config("'q2':[" + mi("q2a", "mi_q2a", "'adsType':2,'priority':1," + cache) + ","
                + mi("q2b", "mi_q2b", "'adsType':2,'priority':2," + cache) + "],"
                + "'q4':[" + mi("q4", "mi_q4", "'adsType':4," + cache) + "],"
                + "'q3':[" + mi("q3", "mi_q3", "'adsType':3," + cache) + "]");
        for (String pos : new String[]{"q2", "q4", "q3"}) {
            jj.preLoadFeedAd(activity, "scene", pos, 1, rec, POS);
            idle();
        }
        pastTimeouts();
        // As with banners, the type 3 preload reports false, and running past the timeouts adds no
        // further callbacks.
        assertEquals(Arrays.asList("preloaded true", "preloaded true", "preloaded false"), rec.ev);
    }
}
