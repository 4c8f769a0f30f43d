/*
 * Stores one encoded device id string in the private "smart_system_common" preferences file behind
 * a lazily created process-wide instance. Callers get the instance, then read or write the
 * "encoded_imei" key.
 */
package com.smart.system.jjcommon.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统通用信息的本地存储：编码后的设备号。
 */
public class SystemCommonPreferences {
    private static volatile SystemCommonPreferences sInstance;
    private final SharedPreferences prefs;

    private SystemCommonPreferences(Context context) {
        prefs = context.getSharedPreferences("smart_system_common", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SystemCommonPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SystemCommonPreferences.class) {
                if (sInstance == null) {
                    sInstance = new SystemCommonPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public String getEncodedImei() {
        // Returns "" when nothing has been saved yet.
        return prefs.getString("encoded_imei", "");
    }

    public void setEncodedImei(String imei) {
        // apply() writes to disk asynchronously, but the new value can be read back at once.
        prefs.edit().putString("encoded_imei", imei).apply();
    }
}
