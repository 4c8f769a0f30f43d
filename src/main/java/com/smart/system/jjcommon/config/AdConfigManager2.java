/*
 * Loads and refreshes the ad config. loadLocalConfig parses the JSON stored in AdConfigPreferences
 * into AdConfigManager, and refreshConfig wraps the server request in a Task that runs either
 * inline or through TaskManager. Both methods use the context held by JJAdManager, so JJAdManager
 * has to be initialised before either is called.
 */
package com.smart.system.jjcommon.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.net.api.AdConfigApi;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskManager;

/**
 * 配置表的加载与刷新：本地保存的服务端配置表，以及从服务端拉取新配置表。
 */
public class AdConfigManager2 {
    private static final String TAG = "AdConfigManager2";
    private static final AdConfigManager2 sInstance = new AdConfigManager2();

    public static AdConfigManager2 getInstance() {
        return sInstance;
    }

    /**
     * 解析本地保存的服务端配置表（AdConfigPreferences），没有保存过时不变
     */
    public void loadLocalConfig() {
        String json = AdConfigPreferences.getInstance(getContext()).getCustomConfig();
        // An empty or null string means nothing was saved, so the current config map stays as it
        // is.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            AdConfigManager.parseAdConfig(json);
        } catch (Exception e) {
            AdLog.error(TAG, "loadLocalConfig", e);
        }
    }

    /**
     * 从服务端拉取配置表；AdConfigGetService 解析并保存结果。
     *
     * @param sync 是否同步拉取：only on a background thread; on the main thread the request
     *             always runs in the background.
     */
    public void refreshConfig(boolean sync) {
        final Context context = getContext();
        Task task = new Task("refresh_config") {
            @Override
            protected void doWork() {
                // Exceptions are caught inside the task, so a failed request is only logged and
                // never propagates to TaskManager or to the inline caller.
                try {
                    AdConfigApi.getInstance(context).getAdConfig();
                } catch (Exception e) {
                    AdLog.error(TAG, "refreshConfig", e);
                }
            }
        };
        if (sync && Looper.myLooper() != Looper.getMainLooper()) {
            task.run();
        } else {
            TaskManager.getInstance().addTask(task);
        }
    }

    /**
     * 刷新渠道号：the requests send the channel that DeviceInfo reads from the manifest.
     */
    public void refreshChannel(Context context) {
        DeviceInfo.getChannelId(context);
    }

    private Context getContext() {
        return JJAdManager.getInstance().getContext();
    }
}
