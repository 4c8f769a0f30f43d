package com.smart.system.jjcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class ImeiUtils {

    /**
     * The device id from TelephonyManager, or "00000000000000" when the device gives none (no
     * permission, no telephony, or Android 10+, where apps cannot read it).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // An empty id is treated like none.
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE or on Android 10+
        }
        // Every device without a readable id reports this same value.
        return "00000000000000";
    }
}
