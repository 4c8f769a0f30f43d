package com.smart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smart.system.jjcommon.config.AdConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Shared test plumbing: Robolectric keeps static state between tests, so each test class resets
 * the SDK's lazy singletons after a test; and helpers to wait for background work.
 */
public final class TestSupport {
    /**
     * Every class listed must exist on the test classpath, or Class.forName in reset throws.
     */
    private static final String[] SINGLETONS = {
            "com.smart.system.jjcommon.JJAdManager",
            "com.smart.system.jjcommon.net.api.http.HttpRequester",
            "com.smart.system.jjcommon.net.api.AdConfigApi",
            "com.smart.system.jjcommon.stats.logger.LoggerThread",
            "com.smart.system.jjcommon.stats.logger.UploadStatisticsManager",
            "com.smart.system.jjcommon.stats.logger.db.CommonStatisticsTable",
            "com.smart.system.jjcommon.stats.logger.db.StatisticsDbHelper",
            "com.smart.system.jjcommon.prefs.SystemCommonPreferences",
            "com.smart.system.jjcommon.prefs.AdMixExposurePreferences",
            "com.smart.system.jjcommon.prefs.AdConfigPreferences",
            "com.smart.system.jjcommon.prefs.AdCountPreferences",
            "com.smart.system.jjcommon.alarm.AlarmScheduler",
            "com.smart.system.jjcommon.state.DisplayChangeManager",
            "com.smart.system.jjcommon.mediation.XiaomiAdManager",
            "com.smart.game.ad.SplashAdWrapper",
            "com.smart.game.ad.RewardAdWrapper",
    };

    private TestSupport() {
    }

    /** Drops the lazy singletons and the parsed config, so the next test starts clean. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static non-final fields of the class's own type are cleared, i.e. lazy
                // singleton holders; eagerly built final instances stay.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The parsed config and the two limits are set back, so a test that changes them does not
        // leak into the next.
        Field map = AdConfigManager.class.getDeclaredField("sConfigMap");
        map.setAccessible(true);
        map.set(null, new HashMap<>());
        // 10 min is 600 000 ms.
        AdConfigManager.minUploadInterval = 10 * 60 * 1000L;
        AdConfigManager.maxLogCount = 50;
    }

    /** Runs the main looper and gives background tasks time, until the condition holds (or 5 s). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 100 passes of 50 ms each, about 5 s before giving up.
        for (int i = 0; i < 100; i++) {
            // Robolectric's main looper runs posted work only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper a few times with pauses, for work that hops between threads. */
    public static void idle() throws Exception {
        // 10 passes of 30 ms each, about 0.3 s.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }
}
