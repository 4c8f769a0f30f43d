/*
 * Returns the external storage root path only when the storage state is mounted; otherwise it
 * returns null.
 */
package com.smart.game.util;

import android.os.Environment;

public class DiskUtils {

    /**
     * SD卡根目录，未挂载时返回null
     */
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
