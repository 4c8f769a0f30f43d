/*
 * Wraps one private SharedPreferences file that holds the server config JSON, the time of the last
 * successful config request and the last log upload time. The singleton is built from the
 * application context on first use, and every write uses apply, so changes reach disk
 * asynchronously.
 */
package com.smart.system.jjcommon.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告配置相关的本地存储：服务端配置表、请求时间、日志上传时间。
 */
public class AdConfigPreferences {
    private static volatile AdConfigPreferences sInstance;
    private final SharedPreferences prefs;

    private AdConfigPreferences(Context context) {
        prefs = context.getSharedPreferences("smart_ad_config", Context.MODE_PRIVATE);
    }

    public static AdConfigPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdConfigPreferences.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务端下发的配置表 JSON，未保存过时为空串
     */
    public String getCustomConfig() {
        // The empty default is what loadLocalConfig in AdConfigManager2 treats as nothing saved.
        return prefs.getString("custom_config", "");
    }

    public void saveAdConfigJson(String json) {
        prefs.edit().putString("custom_config", json).apply();
    }

    /**
     * 记录配置表请求成功的时间
     */
    public void markRequestTime() {
        prefs.edit().putLong("config_request_time", System.currentTimeMillis()).apply();
    }

    public long getLastUploadLogTime() {
        // Reads 0 when no upload time has ever been recorded.
        return prefs.getLong("last_upload_log_time", 0L);
    }

    public void setLastUploadLogTime(long time) {
        prefs.edit().putLong("last_upload_log_time", time).apply();
    }

    /**
     * 清除广告页面关闭和当前时间状态值。No close state is stored in this build, so there is
     * nothing to clear.
     */
    public void clearCloseState() {
    }
}
