/*
 * Tests the game's splash and reward wrappers, reading the analytics events they record in
 * TCAgent.EVENTS through hasEvent, which matches an event id with its "action" and "tag"
 * attributes. The splash test follows the progress layout from display through the ad's end to
 * requestFinish. The reward test checks that each show gives exactly one outcome. tearDown resets
 * the SDK singletons after each test.
 */
package com.smart.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.TestSupport;
import com.smart.game.hulumanor.R;
import com.smart.game.util.ChannelsHelper;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's splash and reward wrappers over the SDK, with their analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AdWrapperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashShowsProgressHidesOnEndFinishesAndSetsUpChannelSdk() throws Exception {
        // Reflection sets the private flag back to false so showing the splash performs channel
        // SDK set-up again, which the init count then shows.
        Field initDone = ChannelsHelper.class.getDeclaredField("hasInitMiSdk");
        initDone.setAccessible(true);
        initDone.set(null, false); // as before the user's authorisation
        int inits = MiCommplatform.getInitCount();
        ViewGroup content = activity.findViewById(android.R.id.content);
        final SplashAdWrapper splash = SplashAdWrapper.getInstance(activity);

        splash.showSplashAd2(activity, content, "onAuthSuccess", "splash");
        // The wrapper adds its own layout, holding the splash container, as the first child of the
        // content view.
        assertNotNull(content.getChildAt(0).findViewById(R.id.splash_container));
        assertEquals(View.VISIBLE, content.findViewById(R.id.progress_layout).getVisibility());
        // before the ad's exposure the bar shows the elapsed-time estimate, not the real 100 %
        TextView message = content.findViewById(R.id.load_message);
        // Strips every non-digit from the text and parses the rest, so "Loading 12%" reads as 12.
        assertTrue(message.getText().toString(), Integer.parseInt(message.getText().toString().replaceAll("\\D", "")) < 50);

        // no partner of this build has a splash ad: the group ends in onError, which hides the ad
        assertTrue(TestSupport.await(() -> hasEvent("splash_ad", "onError", "onAuthSuccess")));
        // Exactly one extra init: the splash flow set up the channel SDK once.
        assertEquals(inits + 1, MiCommplatform.getInitCount());
        splash.updateProgress(3, 8);
        // 3 of 8 is 37.5 %, shown as 37, so the percentage is truncated, not rounded.
        assertEquals("Loading 37%", message.getText().toString());
        assertTrue(splash.isSplashAttached());
        // The layout stays attached after the ad's onError until requestFinish removes it.
        splash.requestFinish();
        assertFalse(splash.isSplashAttached());
    }

    @Test
    public void rewardWrapperGivesOneOutcomePerShowAndReportsEvents() throws Exception {
        final List<String> outcomes = new ArrayList<>();
        RewardAdWrapper.RewardCallback callback = new RewardAdWrapper.RewardCallback() {
            public void onRewarded2() {
                outcomes.add("rewarded");
            }

            public void onRewardFailed(String msg) {
                outcomes.add("failed");
            }
        };
        RewardAdWrapper wrapper = RewardAdWrapper.getInstance();
        wrapper.prepareRewardAd("level", activity, "scene", "reward_video");
        // Preparing is reported as its own event with the same tag, and the test waits for it
        // before showing.
        assertTrue(TestSupport.await(() -> hasEvent("reward_ad", "prepareAd_onLoaded", "level")));

        wrapper.showRewardAd2("level", activity, "scene", "reward_video", callback);
        TestSupport.idle(); // the stand-in reports shown, complete, reward and closed
        // A single "rewarded" entry means neither a second reward nor a failure was reported for
        // this show.
        assertEquals(Arrays.asList("rewarded"), outcomes);
        assertTrue(hasEvent("reward_ad", "onRewarded", "level"));

        // An unknown position makes the show fail, adding "failed" after the first outcome along
        // with an onError event.
        wrapper.showRewardAd2("level", activity, "scene", "no_such_position", callback);
        TestSupport.idle();
        assertEquals(Arrays.asList("rewarded", "failed"), outcomes);
        assertTrue(hasEvent("reward_ad", "onError", "level"));
    }

    private static boolean hasEvent(String id, String action, String tag) {
        // Locks the event list while iterating, since events can be recorded from background
        // threads while await polls.
        synchronized (TCAgent.EVENTS) {
            for (TCAgent.Event event : TCAgent.EVENTS) {
                if (id.equals(event.id) && action.equals(event.map.get("action")) && tag.equals(event.map.get("tag"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
