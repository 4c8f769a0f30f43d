/*
 * Supplies the SD card root path with a trailing separator, looked up once and cached in a static
 * field.
 */
package com.smart.game.environment;

import com.smart.game.util.DiskUtils;

import java.io.File;

public class SdCardPaths {

    private static String cachedZero = String.valueOf(0);

    private static int cachedCount = 0;

    private static String cachedMinusOne = String.valueOf(-1);

    private static int cachedIndex = -1;

    private static float cachedRatio = -1.0f;

    private static String cachedNullString = null;

    private static int cachedLevelG = -1;

    private static int cachedLevelH = -1;

    private static int cachedLevelI = -1;

    private static int cachedLevelJ = -1;

    private static int cachedLevelK = -1;

    private static int cachedLevelL = -1;

    private static int cachedLevelM = -1;

    private static String sdCardDirectory = null;

    /**
     * A null path from DiskUtils is not cached, so the lookup repeats on every call until it
     * succeeds. A found path ends with File.separator, so callers can append names directly.
     */
    public static String getSdCardDirectory() {
        if (sdCardDirectory == null) {
            String sdCardPath = DiskUtils.getSDCardPath();
            if (sdCardPath == null) {
                sdCardDirectory = null;
            } else {
                sdCardDirectory = sdCardPath + File.separator;
            }
        }
        return sdCardDirectory;
    }

}
