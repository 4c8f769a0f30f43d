/*
 * Covers the SDK's start and stop: the receivers and midnight alarm registered at application
 * start, a config fetch from a MockWebServer whose request must carry a signature, and how the
 * fetched config decides whether a reward ad loads. After deinit, showRewardAd must reach no
 * listener method and the screen receiver must be gone. A later init must bring back the stored
 * server config even after the in-memory map was emptied. A second test checks that
 * initConfigData's shipped JSON applies only while no server config is saved. tearDown resets
 * TestSupport state between tests.
 */
package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.smart.TestSupport;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.config.AdConfigManager2;
import com.smart.system.jjcommon.device.NavUrls;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.receiver.DeviceStatusReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Init / deinit, the signed config refresh, initConfigData and the parse. */
@RunWith(RobolectricTestRunner.class)
public class JJAdManagerInitTest {
    /**
     * One reward entry under the id server_reward, the id showReward asks for.
     */
    private static final String SERVER_CONFIG = "{\"ads\":{\"server_reward\":[{\"adId\":\"sr1\",\"partner\":\"XIAOMI\","
            + "\"partnerAdId\":\"mi_sr\",\"adsType\":2,\"adType\":10}]}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final JJAdManager sdk = JJAdManager.getInstance();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * MyApplication's init registered the receivers and the alarm. The refresh is driven through
     * AdConfigManager2.refreshConfig, the call init makes, because init itself resets navUrl from
     * the string resources; the second init must leave the test's navUrl alone.
     */
    @Test
    public void initRefreshesSignedConfigWhichDrivesTheNextAdCallUntilDeinit() throws Exception {
        assertTrue(screenReceiverRegistered());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Registration can finish after application start returns, so both the alarm and the
        // MIDNIGHT receiver are polled for.
        assertTrue(TestSupport.await(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty()
                && shadowOf(app).hasReceiverForIntent(new Intent("com.smart.system.adsdk.action.MIDNIGHT"))));

        MockWebServer server = new MockWebServer();
        // Every request gets SERVER_CONFIG whatever its path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(SERVER_CONFIG);
            }
        });
        server.start();
        try {
            // The config URL points at the mock server before init runs.
            NavUrls.navUrl = server.url("/").toString();
            sdk.init(app, false);
            // init must keep a navUrl that is already set.
            assertEquals(server.url("/").toString(), NavUrls.navUrl);
            AdConfigManager2.getInstance().refreshConfig(false);
            HttpUrl url = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
            assertEquals("/ad/config", url.encodedPath());
            assertEquals("hulumanor", url.queryParameter("aid"));
            assertEquals("xiaomi", url.queryParameter("v"));
            assertEquals("hulumanor", url.queryParameter("ch"));
            // The signed text is the values of u, v, m, d, t and aid joined with "&", in that
            // order.
            String signed = String.join("&", url.queryParameter("u"), url.queryParameter("v"),
                    url.queryParameter("m"), url.queryParameter("d"), url.queryParameter("t"), url.queryParameter("aid"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
            // s must be the MD5 of that text as 32 upper-case hex digits; %032X restores leading
            // zeros that BigInteger drops.
            assertEquals(String.format("%032X", new BigInteger(1, md5)), url.queryParameter("s"));
            // Both the parsed map entry and the saved custom config are polled for.
            assertTrue(TestSupport.await(() -> AdConfigManager.getConfigMap().containsKey("server_reward")
                    && !AdConfigPreferences.getInstance(app).getCustomConfig().isEmpty()));
        } finally {
            server.shutdown();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // server_reward now resolves, so the listener is told onLoaded.
        assertTrue(showReward(activity).contains("onLoaded"));

        sdk.deinit(app);
        assertFalse(screenReceiverRegistered());
        // After deinit the call records no listener method.
        assertTrue(showReward(activity).isEmpty());

        // Empties the in-memory map, so the next init must reload server_reward from what was
        // stored.
        AdConfigManager.parseAdConfig("{}");
        sdk.init(app, false);
        assertTrue(screenReceiverRegistered());
        assertTrue(AdConfigManager.getConfigMap().containsKey("server_reward"));
        assertTrue(showReward(activity).contains("onLoaded"));
    }

    /** The shipped config applies only while no server config is stored; a bad string is only logged. */
    @Test
    public void initConfigDataParsesWithDefaultsOnlyWhileNoServerConfigIsStored() throws Exception {
        // An unknown partner still leaves the id a in the map.
        sdk.initConfigData(app, "{\"ads\":{\"a\":[{\"adId\":\"a1\",\"partner\":\"NOPE\"}]}}");
        // Malformed JSON is only logged; the map keeps a.
        sdk.initConfigData(app, "{\"ads\":{\"b\":[}");
        assertTrue(AdConfigManager.getConfigMap().containsKey("a"));

        AdConfigPreferences.getInstance(app).saveAdConfigJson(SERVER_CONFIG);
        // With a server config saved the shipped JSON is skipped: a stays from before and b is
        // never added.
        sdk.initConfigData(app, "{\"ads\":{\"b\":[]}}");
        assertTrue(AdConfigManager.getConfigMap().containsKey("a"));
        assertFalse(AdConfigManager.getConfigMap().containsKey("b"));
    }

    private boolean screenReceiverRegistered() {
        // Looks for a DeviceStatusReceiver among the receivers for SCREEN_ON.
        return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).stream()
                .anyMatch(r -> r instanceof DeviceStatusReceiver);
    }

    private List<String> showReward(Activity activity) throws Exception {
        List<String> calls = new ArrayList<>();
        // Object methods go to the list; other calls are recorded by name, and the expression
        // returns null either way.
        sdk.showRewardAd(activity, "scene", "server_reward", (JJAdManager.LoadRewardListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{JJAdManager.LoadRewardListener.class},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(calls, args)
                        : calls.add(method.getName()) ? null : null));
        // Lets posted callbacks reach the listener before the list is returned.
        TestSupport.idle();
        return calls;
    }
}
