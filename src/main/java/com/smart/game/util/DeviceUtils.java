/*
 * Reads the screen density and the screen height in pixels, either the full physical display
 * height or the height reported by the app's resources.
 */
package com.smart.game.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕高度（像素），包含虚拟按键
     */
    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics fills in the full display size, including the area taken by system bars
        // such as the navigation keys.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 屏幕高度（像素），不含虚拟按键
     */
    public static int getScreenHeightExcludeVirtualKeyHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
