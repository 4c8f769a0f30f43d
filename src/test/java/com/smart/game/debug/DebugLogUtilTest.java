package com.smart.game.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.smart.TestSupport;
import com.smart.game.environment.EnvironmentFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The marker files under the SD card root and the debug log files. A plain Application, because
 * the SDK's start reads the markers (and loads DebugLogUtil) on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugLogUtilTest {

    @Test
    public void markersSetTheFlagsAndDebugLogsGoToDatedFiles() throws Exception {
        // The card must read as mounted, since the markers and the log folders are all made under
        // its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The flag starts false here and turns true once the files exist, with nothing reset in
        // between, so it reflects the markers at each call.
        assertFalse(EnvironmentFlags.isTestEnvironment());
        File markers = new File(root, "Smart_System_Environment_Config");
        assertTrue(markers.mkdirs());
        assertTrue(new File(markers, "Smart_game_test").createNewFile());
        assertTrue(new File(markers, "Smart_game_debug").createNewFile());
        assertTrue(EnvironmentFlags.isTestEnvironment());
        File logs = new File(root, "smart_game_log");
        // The pay folder is made before logging, so it already exists when the lines are written.
        assertTrue(new File(logs, "pay").mkdirs());

        DebugLogUtil.logDebug("Shop", "payment done");
        DebugLogUtil.log("Shop", "menu opened");
        // The lines are written off this thread, so poll until the later one shows up.
        assertTrue(TestSupport.await(() -> read(logs).contains("menu opened")));
        String main = read(logs);
        // logDebug writes DEBUG and log writes ERROR; both lines carry "hulumanor --> 0" before
        // the tag.
        assertTrue(main, main.contains("DEBUG    hulumanor --> 0    Shop --> payment done"));
        assertTrue(main, main.contains("ERROR    hulumanor --> 0    Shop --> menu opened"));
        // a subfolder also gets the lines that contain its name
        assertEquals("payment done", read(new File(logs, "pay")).replaceAll("(?s).*Shop --> |\\s+$", ""));
    }

    /** The one dated log file of the folder, "" until it exists. */
    private static String read(File dir) throws Exception {
        // Only names shaped yyyy-MM-dd_Log.txt count, and anything other than exactly one match
        // reads as empty.
        File[] files = dir.listFiles((d, name) -> name.matches("\\d{4}-\\d{2}-\\d{2}_Log\\.txt"));
        return files == null || files.length != 1 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }
}
