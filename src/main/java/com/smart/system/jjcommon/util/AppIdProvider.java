package com.smart.system.jjcommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data SMART_AD_APP_ID。
 */
public class AppIdProvider {

    public static String getAppId(Context context) {
        return getMetaData(context, "SMART_AD_APP_ID");
    }

    /**
     * The value of the application's meta-data as text, "" when it is missing.
     */
    static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // Numeric manifest values come back as Integer or Float, hence String.valueOf; e.g.
            // 12345 gives "12345".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
