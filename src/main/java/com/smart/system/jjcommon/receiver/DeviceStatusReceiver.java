/*
 * Reacts to screen-on broadcasts by handing a statistics upload check to the shared background
 * queue, so onReceive returns at once; any other action, screen off included, is ignored.
 */
package com.smart.system.jjcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Display;

import com.smart.system.jjcommon.stats.logger.UploadStatisticsManager;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskManager;

/**
 * 亮灭屏广播（JJAdManager 注册）：亮屏时按上传规则检查统计日志是否需要上传。
 */
public class DeviceStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        // The task runs on a TaskManager thread, and an exception in it is logged by Task.run
        // rather than reaching the receiver.
        TaskManager.getInstance().addTask(new Task("screen_on") {
            @Override
            protected void doWork() {
                UploadStatisticsManager.getInstance(context).onDisplayStateChanged(Display.STATE_ON);
            }
        });
    }
}
