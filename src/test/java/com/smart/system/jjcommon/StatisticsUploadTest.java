package com.smart.system.jjcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Display;

import com.smart.TestSupport;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.device.NavUrls;
import com.smart.system.jjcommon.eventlog.CommonEventLog;
import com.smart.system.jjcommon.eventlog.EventLogBase;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.stats.AdStatistics;
import com.smart.system.jjcommon.stats.logger.LoggerFacade;
import com.smart.system.jjcommon.stats.logger.LoggerThread;
import com.smart.system.jjcommon.stats.logger.UploadStatisticsManager;
import com.smart.system.jjcommon.stats.logger.db.CommonStatisticsTable;
import com.smart.system.jjcommon.stats.logger.db.StatisticsDbHelper;
import com.smart.system.jjcommon.task.SafeTaskManager;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskManager;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/** Events into common_statistic and the reporters, packed uploads and their triggers. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
    /**
     * Ten minutes in ms (600000), installed as the minimum upload interval; due() and uploads()
     * place the last upload at multiples of it.
     */
    private static final long MIN = 10 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private AdConfigData cfg;

    @Before
    public void setUp() throws Exception {
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true); // an unplanned upload gets a 404 at once
        server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        drain(); // init's config fetch and upload pass have finished
        // Emptied only after drain, so rows written by init's pending tasks cannot land after the
        // delete and skew the row counts.
        StatisticsDbHelper.getInstance(app).getWritableDatabase().delete("common_statistic", null, null);
        // Sends the SDK's log uploads to the mock server, so each request can be read back with
        // takeRequest.
        NavUrls.navUrl = server.url("/").toString();
        TCAgent.EVENTS.clear();
        AdConfigManager.minUploadInterval = MIN;
        // A banner entry (adType 6) whose partner, sourceChain and sourceTag come back joined in
        // the stored v6 field.
        cfg = AdConfigData.fromJson(new JSONObject("{\"adId\":\"bn_1\",\"partner\":\"XIAOMI\",\"adType\":6,"
                + "\"sourceChain\":\"TT+XIAOMI\",\"sourceTag\":\"tag\"}"));
    }

    @After
    public void tearDown() throws Exception {
        // Release stops the upload triggers, as the third test shows, before the SDK is torn down
        // and the server shut down.
        UploadStatisticsManager.getInstance(app).release();
        JJAdManager.getInstance().deinit(app);
        server.shutdown();
        // LoggerFacade holds its logger thread in a static field; nulling it by reflection keeps
        // the next test from getting this test's thread back.
        Field f = LoggerFacade.class.getDeclaredField("loggerThread");
        f.setAccessible(true);
        f.set(null, null);
        TestSupport.reset();
    }

    @Test
    public void adStatisticsEventsReachTableAndReporters() throws Exception {
        AdStatistics.reportAdExpose(app, cfg, "pos1"); // 8020005 is always stored
        AdStatistics.reportAdClose(app, cfg, "pos1"); // 8020007 is stored only without Umeng/TalkingData
        drain();
        // Only the expose row is stored, so exactly one row is expected.
        List<EventLogBase> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(8020005, rows.get(0).getEventId());
        JSONObject v = new JSONObject(((CommonEventLog) rows.get(0)).getValueJson());
        assertEquals("bn_1", v.getString("v1"));
        assertEquals("hulumanor", v.getString("v3"));
        assertEquals("pos1", v.getString("v4"));
        // v6 is cfg's partner, a 0, its sourceChain and its sourceTag, joined by dashes.
        assertEquals("XIAOMI-0-TT+XIAOMI-tag", v.getString("v6"));
        List<String> ids = new ArrayList<>();
        for (TCAgent.Event e : TCAgent.EVENTS) {
            ids.add(e.id);
        }
        // The two reports give three TalkingData events, and the middle one has an empty id.
        assertEquals(Arrays.asList("ad_exp", "", "ad_close"), ids);
        assertEquals("pos1", TCAgent.EVENTS.get(0).map.get("pos_id"));
        // adType reaches the event map as the string form of cfg's 6.
        assertEquals("6", TCAgent.EVENTS.get(0).map.get("adType"));
        assertEquals("", TCAgent.EVENTS.get(1).map.get("cp_owner"));
    }

    @Test
    public void uploadAllLogsPostsPackedRowsAndDeletesThemOnlyAfter200() throws Exception {
        AdStatistics.reportAdRequest(app, cfg, "pos1", false);
        AdStatistics.reportAdClick(app, cfg, "pos1");
        drain();
        // A row whose value is not valid JSON: packing leaves it out of the upload and deletes it.
        CommonStatisticsTable.getInstance(app).insertEvent(new CommonEventLog(-1, 8020006, "1", "{bad", "[]"));
        // The first upload gets a 500, to show that rows survive a non-200 answer.
        server.enqueue(new MockResponse().setResponseCode(500));
        LoggerFacade.uploadAllLogs(app);
        RecordedRequest req = server.takeRequest(10, TimeUnit.SECONDS);
        // Waits until the response has been handled before the rows are counted.
        drain();
        assertEquals("POST", req.getMethod());
        // The upload goes to /ad/log with a query that includes an s parameter.
        assertTrue(req.getPath(), req.getPath().startsWith("/ad/log?") && req.getPath().contains("&s="));
        JSONObject data = new JSONObject(req.getBody().readUtf8()).getJSONObject("data");
        assertEquals(DeviceInfo.getImei(app), data.getString("ui"));
        JSONArray common = data.getJSONArray("common");
        // Only the request and the click are packed; the unreadable row is not.
        assertEquals(2, common.length());
        JSONObject first = common.getJSONObject(0);
        assertEquals(8020003, first.getInt("e"));
        assertTrue(Long.parseLong(first.getString("t")) > 0);
        assertEquals("pos1", first.getJSONObject("v").getString("v4"));
        assertEquals(0, first.getJSONArray("a").length());
        assertEquals(8020006, common.getJSONObject(1).getInt("e"));
        assertEquals(2, rows().size()); // failed upload keeps the packed rows; the unreadable row is gone

        // A 200 with an empty JSON object as body counts as success: the same two rows are sent
        // again and then deleted.
        server.enqueue(new MockResponse().setBody("{}"));
        LoggerFacade.uploadAllLogs(app);
        assertEquals(2, new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8())
                .getJSONObject("data").getJSONArray("common").length());
        drain();
        assertEquals(0, rows().size());
    }

    @Test
    public void uploadStatisticsStartsReconnectAndScreenOnTriggersAndReleaseStopsThem() throws Exception {
        UploadStatisticsManager manager = UploadStatisticsManager.getInstance(app);
        // Released before any trigger fires, so the first block shows that nothing uploads while
        // released.
        manager.release();
        // With maxLogCount 0 a single stored row is above the count limit, so each due() makes an
        // upload due.
        AdConfigManager.maxLogCount = 0;
        due();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        display(Display.STATE_OFF);
        display(Display.STATE_ON);
        TestSupport.idle();
        drain();
        assertEquals("released: no trigger uploads", 0, server.getRequestCount());

        manager.uploadStatistics("hulumanor"); // uploads what is due
        assertUploaded();
        due();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertUploaded();
        due();
        display(Display.STATE_OFF);
        display(Display.STATE_ON);
        assertUploaded();
        due();
        // Screen-off is not a trigger: the response queued by due() stays unused and is taken by
        // the screen-on upload below.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        drain();
        // A zero wait is enough, since idle and drain have already run any work the broadcast
        // started.
        assertNull(server.takeRequest(0, TimeUnit.SECONDS));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // DeviceStatusReceiver
        assertUploaded();
    }

    @Test
    public void uploadIfNeededKeepsIntervalCountAndDayRules() throws Exception {
        UploadStatisticsManager manager = UploadStatisticsManager.getInstance(app);
        AdStatistics.reportAdClick(app, cfg, "pos1");
        drain();
        AdConfigManager.maxLogCount = 0;
        // Half the interval since the last upload: nothing runs, whatever the count.
        assertEquals("interval not reached", false, uploads(manager, MIN / 2));
        AdConfigManager.maxLogCount = 1;
        // One row is not above a maxLogCount of 1, so being past the interval alone does not
        // upload.
        assertEquals("count not above maxLogCount", false, uploads(manager, 2 * MIN));
        // More than 24 h since the last upload uploads even when the count is not above the limit.
        assertEquals("a day since the last upload", true, uploads(manager, 25 * 3600 * 1000L));
        // The row is still stored: nothing was queued, so the fail-fast dispatcher answered 404,
        // and rows are deleted only after a 200.
        AdConfigManager.maxLogCount = 0;
        assertEquals("count above maxLogCount", true, uploads(manager, 2 * MIN));
    }

    /** Sets the last upload {@code ago} ms back, runs the rules and tells whether they uploaded. */
    private boolean uploads(UploadStatisticsManager manager, long ago) {
        long last = System.currentTimeMillis() - ago;
        AdConfigPreferences.getInstance(app).setLastUploadLogTime(last);
        manager.uploadIfNeeded();
        // The time is read back straight after the call, so uploadIfNeeded must record the new
        // upload time before it returns; an unchanged time means no upload ran.
        return AdConfigPreferences.getInstance(app).getLastUploadLogTime() != last;
    }

    /** One stored event and a last upload long enough ago: an upload is due. */
    private void due() throws Exception {
        AdStatistics.reportAdClick(app, cfg, "pos1");
        drain();
        AdConfigPreferences.getInstance(app).setLastUploadLogTime(System.currentTimeMillis() - 2 * MIN);
        // A default 200 answer for the upload this sets up.
        server.enqueue(new MockResponse());
    }

    private void assertUploaded() throws Exception {
        // Runs main-looper work first, so broadcast receivers and display listeners act before the
        // wait.
        TestSupport.idle();
        RecordedRequest req = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(req);
        assertNotEquals(0, req.getBodySize());
        // Lets the deletion after the upload finish before the next due() stores a row.
        drain();
    }

    private void display(int state) {
        DisplayManager dm = (DisplayManager) app.getSystemService(DisplayManager.class);
        shadowOf(dm.getDisplay(Display.DEFAULT_DISPLAY)).setState(state);
        // changeDisplay makes the shadow notify DisplayManager listeners, and idling the main
        // looper delivers that callback.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<EventLogBase> rows() {
        return CommonStatisticsTable.getInstance(app).queryEvents(100);
    }

    /** Waits out the SDK's task queues and the logger thread (each hands work to the next). */
    private void drain() throws Exception {
        final CountDownLatch pool = new CountDownLatch(2); // both TaskManager threads free
        for (int i = 0; i < 2; i++) {
            // Each task blocks until both have started, so both pool threads must be free at once;
            // with fewer than two threads the latch times out after 20 s and the assert fails.
            TaskManager.getInstance().addTask(task(() -> {
                pool.countDown();
                try {
                    pool.await();
                } catch (InterruptedException ignored) {
                }
            }));
        }
        assertTrue(pool.await(20, TimeUnit.SECONDS));
        // Two rounds, so work that one stage hands on after the first pass is also waited for.
        for (int i = 0; i < 2; i++) {
            CountDownLatch safe = new CountDownLatch(1);
            SafeTaskManager.getInstance().addTask(task(safe::countDown));
            assertTrue(safe.await(20, TimeUnit.SECONDS));
            CountDownLatch logger = new CountDownLatch(1);
            new Handler(LoggerThread.getInstance(app).getLooper()).post(logger::countDown);
            assertTrue(logger.await(20, TimeUnit.SECONDS));
        }
    }

    /**
     * Wraps a Runnable in the SDK's Task so that drain can queue it.
     */
    private static Task task(final Runnable body) {
        return new Task() {
            @Override
            protected void doWork() {
                body.run();
            }
        };
    }
}
