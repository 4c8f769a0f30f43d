/*
 * Exercises the game's file, zip, date, bitmap, package and locale utilities on real temporary
 * files, bitmaps and packages that the test makes. Files live under a TemporaryFolder rule that
 * JUnit removes after each test, so every path is built from its root. Native graphics mode gives
 * the bitmaps real pixels, so colours read back after cropping, encoding and scaling are the ones
 * drawn. Package checks install a package through ShadowPackageManager with installGame. The date
 * test swaps the default time zone and puts it back in finally, because the zone is global to the
 * JVM.
 */
package com.smart.game.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game's utilities on files, bitmaps and packages the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    /**
     * One day in milliseconds, used to turn a DateUtils day number back into the epoch time of
     * that day's local noon.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Robolectric's application for the test package, whose own version the version checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileUtilsWriteReadEncryptCopyRenamePropertiesDelete() throws Exception {
        String dir = tmp.getRoot().getPath();
        // The a/b folders do not exist yet, so writeString must create them.
        assertTrue(FileUtils.writeString("hello", dir + "/a/b/data.txt"));
        assertEquals("hello", text(dir + "/a/b/data.txt"));
        // The two-argument form is asserted true for a folder that holds data.txt.
        assertTrue(FileUtils.exists(dir + "/a/b", ".txt"));
        // the "encrypted" format: one marker byte 2, then the bytes as they are
        assertTrue(FileUtils.writeByteArrayEncrypt(new byte[]{7, 8}, dir + "/enc"));
        // Worked example: writing {7, 8} encrypted leaves three bytes on disk; the plain read
        // shows the marker and the encrypted read drops it.
        assertArrayEquals(new byte[]{2, 7, 8}, FileUtils.readByteArray(dir + "/enc"));
        assertArrayEquals(new byte[]{7, 8}, FileUtils.readByteArrayEncrypt(dir + "/enc"));
        // The bytes go through the part file first; afterwards part is gone and whole holds the
        // marked data.
        assertTrue(FileUtils.writeBytesToTempFileWithEncrypt(new byte[]{9}, dir + "/part", dir + "/whole"));
        assertFalse(FileUtils.exists(dir + "/part"));
        assertArrayEquals(new byte[]{9}, FileUtils.readByteArrayEncrypt(dir + "/whole"));

        // copy walks into subfolders, so b/data.txt shows up under copy.
        assertTrue(FileUtils.copy(dir + "/a", dir + "/copy"));
        assertEquals("hello", text(dir + "/copy/b/data.txt"));
        // Because whole already exists the rename fails and enc stays in place, so the next rename
        // still finds it.
        assertFalse(FileUtils.renameFile(dir + "/enc", dir + "/whole")); // never overwrites
        assertTrue(FileUtils.renameFile(dir + "/enc", dir + "/renamed"));
        assertArrayEquals(new byte[]{7, 8}, FileUtils.readByteArrayEncrypt(dir + "/renamed"));
        Properties properties = new Properties();
        properties.setProperty("level", "3");
        // The p folder is missing, so saveProperties must create it before writing.
        assertTrue(FileUtils.saveProperties(dir + "/p/game.properties", properties));
        assertEquals("3", FileUtils.loadProperties(dir + "/p/game.properties").getProperty("level"));
        // A folder with files in it is removed as a whole.
        assertTrue(FileUtils.delete(dir + "/a"));
        assertFalse(FileUtils.exists(dir + "/a"));
    }

    @Test
    public void agesCountLocalCalendarDaysAndOnlyOlderFilesAreDeleted() throws Exception {
        // Kept so the JVM-wide default zone can be put back however the assertions end.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            long halfPastMidnight = Instant.parse("2024-01-04T16:30:00Z").toEpochMilli(); // 00:30 on 5 Jan there
            // One hour earlier is 23:30 on 4 Jan local time, so its day number is one less,
            // although both instants fall on 4 Jan in UTC.
            assertEquals(DateUtils.getDays(halfPastMidnight - 3600_000L) + 1, DateUtils.getDays(halfPastMidnight));
            // Twenty-three hours later is 23:30 on 5 Jan local time, still the same day number.
            assertEquals(DateUtils.getDays(halfPastMidnight), DateUtils.getDays(halfPastMidnight + 23 * 3600_000L));
        } finally {
            TimeZone.setDefault(saved);
        }
        String dir = tmp.getRoot().getPath();
        // Read after the zone is restored, so the file ages below are in the default zone.
        long today = DateUtils.getCurrentDays();
        for (int age = 2; age <= 4; age++) {
            File file = tmp.newFile("age" + age);
            // (today - age) * DAY + DAY / 2 is local noon in local-clock millis; subtracting the
            // zone offset at that instant gives the real epoch time, and noon keeps each file well
            // inside its day.
            long noon = (today - age) * DAY + DAY / 2;
            assertTrue(file.setLastModified(noon - TimeZone.getDefault().getOffset(noon)));
        }
        // With a limit of 3 days only age4 is older, so it alone is deleted and age3 stays.
        FileUtils.deleteUnExpectFile(dir, 3);
        assertFalse(FileUtils.exists(dir + "/age4"));
        assertTrue(FileUtils.exists(dir + "/age3"));
        assertFalse(FileUtils.deleteEarliestFile(dir, 3)); // 3 days old is not older than 3
        // With a limit of 2, age3 is older and the earliest file left, so it goes while age2
        // stays.
        assertTrue(FileUtils.deleteEarliestFile(dir, 2));
        assertFalse(FileUtils.exists(dir + "/age3"));
        assertTrue(FileUtils.exists(dir + "/age2"));
    }

    @Test
    public void zipFolderAndUnzipItAgainRefusingEscapingEntries() throws Exception {
        File src = tmp.newFolder("src");
        // Seed 1 gives the same 10000 random bytes on every run.
        byte[] big = new byte[10000];
        new Random(1).nextBytes(big);
        assertTrue(FileUtils.writeString("A", src + "/a.txt"));
        // A file two folders deep checks that the zip keeps relative paths.
        assertTrue(FileUtils.writeByteArray(big, src + "/sub/deeper/big.bin"));
        String zip = tmp.getRoot() + "/out.zip";
        assertTrue(ZipUtils.zip(src.getPath(), zip));
        // A source folder that does not exist makes zip return false.
        assertFalse(ZipUtils.zip(tmp.getRoot() + "/missing", tmp.getRoot() + "/none.zip"));
        String dst = tmp.getRoot() + "/dst";
        // dst does not exist yet, so extraction must create it.
        assertTrue(ZipUtils.UnZipFolder(new FileInputStream(zip), dst));
        assertEquals("A", text(dst + "/a.txt"));
        assertArrayEquals(big, FileUtils.readByteArray(dst + "/sub/deeper/big.bin"));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.getRoot() + "/dirs.zip"))) {
            out.putNextEntry(new ZipEntry("sub/")); // a folder that dst already holds
        }
        // Extracting a folder entry that already exists in dst must still succeed.
        assertTrue(ZipUtils.UnZipFolder(new FileInputStream(tmp.getRoot() + "/dirs.zip"), dst));

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.getRoot() + "/evil.zip"))) {
            // The entry name climbs out of dst with "..".
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write('x');
        }
        // The whole extraction reports false, and no file appears next to dst.
        assertFalse(ZipUtils.UnZipFolder(new FileInputStream(tmp.getRoot() + "/evil.zip"), dst));
        assertFalse(FileUtils.exists(tmp.getRoot() + "/evil.txt"));
    }

    @Test
    public void bitmapUtilsBlendCropResizeOverlayAndBytes() {
        // The alpha byte is replaced, the colour bytes kept: 0xFF123456 with 0x80 gives
        // 0x80123456.
        assertEquals(0x80123456, BitmapUtils.blendAlpha(0xFF123456, 0x80));
        // 300 yields 0xFF, so alpha above 255 is clamped, not masked (300 & 0xFF would be 0x2C).
        assertEquals(0xFF123456, BitmapUtils.blendAlpha(0x00123456, 300));
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888); // left red, right blue
        halves.eraseColor(Color.RED);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Columns 0 to 3 are green, 4 to 19 red and 20 to 39 blue.
                halves.setPixel(x, y, x < 4 ? Color.GREEN : x < 20 ? Color.RED : Color.BLUE); // green left edge
            }
        }
        // A 10 x 10 centre crop of 40 x 20 takes columns 15 to 24, so x = 1 is column 16 (red) and
        // x = 8 is column 23 (blue).
        Bitmap centre = BitmapUtils.cropBitmap(halves, 10, 10);
        assertEquals(10, centre.getWidth());
        assertEquals(Color.RED, centre.getPixel(1, 5));
        assertEquals(Color.BLUE, centre.getPixel(8, 5));
        // The upper-left crop takes columns 0 to 9, so x = 8 is column 8, which is red.
        assertEquals(Color.RED, BitmapUtils.cropBitmapUpperLeft(halves, 10, 10).getPixel(8, 5));

        byte[] png = BitmapUtils.toByteArray(halves, 100);
        Bitmap back = BitmapUtils.byteToBitmap(png);
        // The bottom-right pixel decodes back as exact blue.
        assertEquals(Color.BLUE, back.getPixel(39, 19));
        // Halving 40 x 20 to 20 x 10 maps green columns 0 to 3 onto 0 to 1, red onto 2 to 9 and
        // blue onto 10 to 19; pixels 0, 2 and 17 sample each band.
        Bitmap resized = BitmapUtils.resizedBitmap(png, 20, 10);
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        assertEquals(Color.GREEN, resized.getPixel(0, 5)); // scaled down whole, not cropped
        assertEquals(Color.RED, resized.getPixel(2, 5));
        assertEquals(Color.BLUE, resized.getPixel(17, 5));

        Bitmap base = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.RED);
        // Only (0, 0) is blue and the rest is transparent; stretched over 4 x 4 the blue covers
        // (0..1, 0..1), while transparent pixels leave the base red at (3, 3).
        Bitmap corner = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888); // drawn stretched
        corner.setPixel(0, 0, Color.BLUE);
        Bitmap overlay = BitmapUtils.overlayBitmaps(base, corner);
        assertEquals(Color.BLUE, overlay.getPixel(1, 1));
        assertEquals(Color.RED, overlay.getPixel(3, 3));
    }

    @Test
    public void appOperateUtilsVersionOfTheAppAndLaunchIntentOfAPackage() {
        // Values expected for the test application's own package.
        assertEquals("1.0.0", AppOperateUtils.getCurrentApkVersionName(app));
        assertEquals(1, AppOperateUtils.getCurrentApkVersionCode(app));
        installGame("2.3.1");
        // The launch intent is found through the MAIN/LAUNCHER filter that installGame registered.
        Intent launch = AppOperateUtils.getLaunchIntentByPackageName(app, "com.other.game");
        assertEquals("com.other.game.Main", launch.getComponent().getClassName());
        // An empty package name gives no intent.
        assertNull(AppOperateUtils.getLaunchIntentByPackageName(app, ""));
    }

    @Test
    public void versionNameComparison() {
        installGame("2.3.1");
        assertTrue(AppOperateUtils.isNativeVersionEligibility(app, "com.other.game", "2.3"));
        assertTrue(AppOperateUtils.isNativeVersionEligibility(app, "com.other.game", "2.3.1"));
        assertFalse(AppOperateUtils.isNativeVersionEligibility(app, "com.other.game", "2.10"));
        assertFalse(AppOperateUtils.isNativeVersionEligibility(app, "com.other.game", "2.3.1.1"));
    }

    @Test
    public void systemUtilsKnowsChineseLocales() {
        // Setting qualifiers changes the locale of the application's configuration, which
        // isLanguageCN reads.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(SystemUtils.isLanguageCN(app));
        RuntimeEnvironment.setQualifiers("b+zh+Hans+CN"); // how Android 7+ names simplified Chinese
        assertTrue(SystemUtils.isLanguageCN(app));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertFalse(SystemUtils.isLanguageCN(app));
    }

    /**
     * Makes com.other.game known with the given version name and one activity that answers
     * MAIN/LAUNCHER, so the launch intent can resolve it.
     */
    private void installGame(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // The activity must exist before an intent filter can be added to it.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static String text(String path) {
        // Files here are read back as UTF-8 text.
        return new String(FileUtils.readByteArray(path), StandardCharsets.UTF_8);
    }
}
