/*
 * Checks, under Robolectric, what MyApplication sets up at start, that the network change manager
 * passes connectivity broadcasts to listeners, and the user agent format. Robolectric creates the
 * application before each test, so assertions look at the result of that start.
 */
package com.smart.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.smart.TestSupport;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.network.NetworkChangeManager;
import com.smart.game.network.useragent.UserAgentCacheUtil;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.device.NavUrls;
import com.smart.system.jjcommon.util.ImeiUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game app's start, its network change manager and its user agent. */
@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Without this, a singleton or the parsed config built in one test would be reused by the
        // next.
        TestSupport.reset();
    }

    @Test
    public void startInitialisesSdkWithShippedConfigAndChannelSdkOnce() {
        assertSame(app, MyApplication.getInstance());
        // Port 18080 on localhost is the one StartExample's server listens on.
        assertEquals("http://localhost:18080/", NavUrls.navUrl);
        assertEquals("2019100912", DeviceInfo.getBuildVersion());
        assertEquals("mi_reward_1", AdConfigManager.getConfigMap().get("reward_video").get(0).partnerAdId);
        assertEquals("mi_splash_1", AdConfigManager.getConfigMap().get("splash").get(0).partnerAdId);
        assertEquals(1, MiCommplatform.getInitCount());
        // A second explicit call must leave the count at 1, so channel SDK set-up happens once.
        com.smart.game.util.ChannelsHelper.initChannelSdks(app);
        assertEquals(1, MiCommplatform.getInitCount());
    }

    @Test
    public void networkListenersHearConnectivityBroadcasts() throws Exception {
        final List<Boolean> heard = new CopyOnWriteArrayList<>();
        NetworkChangeManager manager = NetworkChangeManager.getInstance();
        manager.register(app);
        manager.addListeners((Context c, boolean state) -> heard.add(state));
        final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // the listener is added on the manager's queue; a broadcast before that is dropped
        assertTrue(TestSupport.await(() -> {
            // Sending inside the condition repeats the broadcast up to 100 times, 50 ms apart,
            // until one arrives after the listener is in place.
            app.sendBroadcast(change);
            return !heard.isEmpty();
        }));
        assertTrue(heard.get(0));
        // With no active network, the manager reports false for the next broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(change); // earlier broadcasts may still be delivering true
        assertTrue(TestSupport.await(() -> heard.contains(false)));
    }

    @Test
    public void userAgentCarriesEncodedIdAndAppVersion() throws Exception {
        String id = ImeiUtils.getImei(app);
        // Signum 1 keeps the digest positive and %032x pads leading zeros, giving the same
        // 32-digit lower-case form as Md5Utils.md5Hex.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))));
        String ua = UserAgentCacheUtil.getUserAgent(app);
        assertTrue(ua, ua.startsWith("Mozilla/5.0 (Linux; U; Android "));
        // The Id segment carries the MD5 of whatever ImeiUtils returned, including its fallback
        // value.
        assertTrue(ua, ua.contains(" Id/" + md5 + " RV/"));
        assertTrue(ua, ua.endsWith(" AV/1.0.0 AVC/1"));
    }
}
