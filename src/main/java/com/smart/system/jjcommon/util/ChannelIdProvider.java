package com.smart.system.jjcommon.util;

import android.content.Context;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data SMART_AD_CHANNEL（渠道号）。
 */
public class ChannelIdProvider {

    public static String getChannelId(Context context) {
        // Same rules as the app id: "" when the entry is missing.
        return AppIdProvider.getMetaData(context, "SMART_AD_CHANNEL");
    }
}
