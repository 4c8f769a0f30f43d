/*
 * Decides when stored statistics are uploaded. After start registers it for network and display
 * changes, a reconnect or the screen turning on calls uploadIfNeeded. That method checks
 * connectivity and a minimum gap since the last recorded upload, then needs either a row-count or
 * a one-day threshold before asking LoggerFacade to upload. The initialized flag makes start run
 * once until release clears it.
 */
package com.smart.system.jjcommon.stats.logger;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;

import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.state.DisplayChangeManager;
import com.smart.system.jjcommon.state.NetworkChangeListener;
import com.smart.system.jjcommon.state.NetworkChangeManager;
import com.smart.system.jjcommon.task.SafeTaskManager;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.util.NetworkTypeUtils;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.logger.db.CommonStatisticsTable;

/**
 * Decides when to upload: on reconnect or when the screen turns on, subject to the minimum
 * interval and the count or age thresholds.
 */
public final class UploadStatisticsManager implements DisplayChangeManager.DisplayStateListener, NetworkChangeListener {

    private static volatile UploadStatisticsManager instance;
    private Context appContext;
    /**
     * Read by the display callback so screen-on events are ignored after release; start sets it
     * and release clears it.
     */
    private volatile boolean initialized = false;

    private UploadStatisticsManager(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static UploadStatisticsManager getInstance(final Context context) {
        if (instance==null) {
            synchronized(UploadStatisticsManager.class) {
                if (instance==null) {
                    instance = new UploadStatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true on every path. A second call before release skips registration, so listeners
     * are not added twice. A null or empty buildVersion leaves DeviceInfo untouched.
     */
    public boolean start(String buildVersion) {
        if (initialized) {
            return true;
        }
        initialized = true;

        //监听网络状态
        NetworkChangeManager.getInstance().addListener(this);
        //监听屏幕
        DisplayChangeManager.getInstance(appContext).register();
        DisplayChangeManager.getInstance(appContext).addListener(this);

        if (!TextUtils.isEmpty(buildVersion)) {
            applyConfig(buildVersion);
        }

        return true;
    }

    /**
     * JJAdManager.init: starts the upload triggers, leaving the build version as it is, and
     * uploads what is due, off the caller's thread.
     */
    public void uploadStatistics(String appId) {
        start(null);
        SafeTaskManager.getInstance().addTask(new Task("upload_statistics") {
            @Override
            protected void doWork() {
                uploadIfNeeded();
            }
        });
    }

    /**
     * Undoes start: the triggers no longer reach this manager until it is started again.
     */
    public void release() {
        NetworkChangeManager.getInstance().removeListener(this);
        DisplayChangeManager.getInstance(appContext).removeListener(this);
        initialized = false;
    }

    @Override
    public void onNetworkChanged(final Context context, final boolean connected) {
        AdLog.info("UploadStatisticsManager", "network state change -> " + connected);
        if (connected) {
            uploadIfNeeded();
        }
    }

    /**
     * Synchronized so the checks and the timestamp update happen as one step for concurrent
     * triggers. Math.abs keeps the gap positive if the clock is behind the stored time. Example:
     * with the last upload 25 hours ago, the day rule fires even with few rows. At 2 hours ago, if
     * minUploadInterval allows it, an upload happens only when the count exceeds maxLogCount.
     */
    public synchronized void uploadIfNeeded() {
        boolean connected = NetworkTypeUtils.isNetworkAvailable(appContext);
        if (!connected) {
            return;
        }
        long updateInterval = Math.abs(System.currentTimeMillis() - AdConfigPreferences.getInstance(appContext.getApplicationContext()).getLastUploadLogTime());
        if (updateInterval < AdConfigManager.minUploadInterval) {
            return;
        }
        int cnt = CommonStatisticsTable.getInstance(appContext).count();
        //大于配置的最大数量就上传
        if (cnt > AdConfigManager.maxLogCount || updateInterval > DateUtils.DAY_IN_MILLIS) {
            LoggerFacade.uploadAllLogs(appContext);
            // The time is stored when the upload is requested, not when it finishes, because
            // uploadAllLogs only queues the work.
            AdConfigPreferences.getInstance(appContext.getApplicationContext()).setLastUploadLogTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onDisplayStateChanged(int state) {
        // DeviceStatusReceiver calls this as well, so the started flag keeps release effective.
        if (state==Display.STATE_ON && initialized) {
            uploadIfNeeded();
        }
    }

    public void applyConfig(String buildVersion) {
        DeviceInfo.setBuildVersion(buildVersion);
    }

}
