/*
 * Reads device facts (the model, the SIM operator and the screen size in pixels) and converts
 * pixels to dp; everything except the model comes from a Context.
 */
package com.smart.system.jjcommon.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils2 {

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The SIM operator (MCC + MNC), "" when there is none.
     */
    public static String getOperatorCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager and a null operator both give "", as does any exception.
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Values come from the context's resources, so they follow that context's current
     * configuration.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before the cast rounds to the nearest dp: 301 px at density 2.0 is 150.5 +
        // 0.5 = 151, while 300 px gives 150.5, which truncates to 150.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
