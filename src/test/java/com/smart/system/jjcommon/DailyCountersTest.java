/*
 * Checks two daily resets: the midnight alarm armed by AlarmScheduler, which clears
 * AdCountPreferences' request counts and arms the next midnight, and the once-a-day clear of
 * AdMixExposurePreferences done while a reward ad loads. Time of day is set by swapping the
 * default zone for a fixed-offset one from zoneAt, not by moving the clock. tearDown puts back the
 * zone captured at construction and resets TestSupport state. drainSafeTasks adds a marker task to
 * SafeTaskManager and waits until it has run before alarms are inspected.
 */
package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.smart.TestSupport;
import com.smart.system.jjcommon.alarm.AlarmScheduler;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.prefs.AdCountPreferences;
import com.smart.system.jjcommon.prefs.AdMixExposurePreferences;
import com.smart.system.jjcommon.task.SafeTaskManager;
import com.smart.system.jjcommon.task.Task;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The midnight alarm clears the request counts; the mix exposure store is cleared daily. */
@RunWith(RobolectricTestRunner.class)
public class DailyCountersTest {
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.reset();
    }

    @Test
    public void midnightAlarmClearsRequestCountsAndArmsTheNext() throws Exception {
        TimeZone.setDefault(zoneAt(12)); // midnight is 12 h away in the zone the alarm is set in
        // init's alarm set-up, run again
        AlarmScheduler.getInstance(app).initAlarm(app);
        // The alarm set-up is inspected only after a marker task has run on SafeTaskManager.
        drainSafeTasks();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        assertEquals(1, armed.size());
        assertEquals(AlarmManager.RTC, armed.get(0).type);
        // nextMidnight is computed in the same zone, so here it is about 12 hours ahead.
        assertEquals(nextMidnight(), armed.get(0).triggerAtTime);
        assertEquals("com.smart.system.adsdk.action.MIDNIGHT",
                shadowOf(armed.get(0).operation).getSavedIntent().getAction());

        AdCountPreferences counts = AdCountPreferences.getInstance(app);
        AdConfigData a = entry("rv_1");
        AdConfigData b = entry("bn_1");
        // a is counted twice and b once, so the reset must clear ids with different counts.
        counts.increaseRequestCount(a);
        counts.increaseRequestCount(a);
        counts.increaseRequestCount(b);
        // the clock passes midnight: modelled by a zone where it is later, whose next midnight differs
        TimeZone.setDefault(zoneAt(13));
        // Delivers the recorded PendingIntent as if the alarm time had come.
        alarms.fireAlarm(armed.get(0));
        // The clear is polled for rather than asserted at once.
        assertTrue(TestSupport.await(() -> counts.getRequestCount(a) == 0 && counts.getRequestCount(b) == 0));
        counts.increaseRequestCount(a);
        // After the reset counting starts again from 0, so one increase gives 1.
        assertEquals(1, counts.getRequestCount(a));
        armed = alarms.getScheduledAlarms();
        assertEquals(1, armed.size());
        // In the 13 o'clock zone the next midnight is about 11 hours ahead, not 12, so an equal
        // trigger shows the alarm was recomputed after firing.
        assertEquals(nextMidnight(), armed.get(0).triggerAtTime);
    }

    @Test
    public void jjAdManagerClearsTheMixExposureStoreOncePerDay() throws Exception {
        // local noon now, so "now - 13 h" is yesterday and "now - 11 h" is today
        long now = System.currentTimeMillis();
        // Set after reading now, so now is local noon in this zone.
        TimeZone.setDefault(zoneAt(12));
        AdMixExposurePreferences mix = AdMixExposurePreferences.getInstance(app);
        mix.increaseMixCount("XIAOMI", "mi_1");
        // 13 hours before noon is 23:00 yesterday, so the store is due for its daily clear.
        mix.setLastClearTime(now - 13 * HOUR);
        JJAdManager.getInstance().loadRewardAd(app, "scene", "none", null);
        assertEquals(0, mix.getMixCount("XIAOMI", "mi_1"));
        assertTrue(mix.getLastClearTime() >= now);

        mix.increaseMixCount("XIAOMI", "mi_1");
        // 11 hours before noon is 01:00 today, the same day, so the count and the stamp must stay
        // as they are.
        mix.setLastClearTime(now - 11 * HOUR);
        JJAdManager.getInstance().loadRewardAd(app, "scene", "none", null);
        assertEquals(1, mix.getMixCount("XIAOMI", "mi_1"));
        assertEquals(now - 11 * HOUR, mix.getLastClearTime());
    }

    /** A fixed-offset zone in which it is now {@code hour} o'clock (give or take a few seconds). */
    private static TimeZone zoneAt(int hour) {
        // Worked example: with UTC now at 05:00 and hour 12 the offset is +7 h; with UTC now at
        // 20:00 it is -8 h; either way local time is 12:00, and Java's % keeps the offset within
        // ±24 h.
        return new SimpleTimeZone((int) ((hour * HOUR - System.currentTimeMillis() % (24 * HOUR)) % (24 * HOUR)), "at" + hour);
    }

    private static long nextMidnight() {
        // Midnight starting tomorrow in the current default zone, read after each zone swap.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static AdConfigData entry(String adId) throws Exception {
        // An entry with only an adId, enough to key the request counts.
        return AdConfigData.fromJson(new JSONObject().put("adId", adId));
    }

    private static void drainSafeTasks() throws Exception {
        // Released by the marker task, so the wait ends once SafeTaskManager has run it.
        final CountDownLatch done = new CountDownLatch(1);
        SafeTaskManager.getInstance().addTask(new Task() {
            @Override
            protected void doWork() {
                done.countDown();
            }
        });
        // Fails the test if the marker task has not run within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
