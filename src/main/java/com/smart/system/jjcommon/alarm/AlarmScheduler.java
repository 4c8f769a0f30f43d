/*
 * Schedules a daily midnight reset. initAlarm runs on a SafeTaskManager task; it registers a
 * receiver for a private midnight action and asks AlarmManager to broadcast that action at the
 * next midnight. When the broadcast arrives, the receiver passes it to handleAction, which on a
 * TaskManager task schedules the following midnight and then clears the counts in
 * AdCountPreferences. Both paths share lastAlarmTime, so an unchanged target time is not set
 * twice. The singleton keeps the context from the first getInstance call and ignores later ones.
 */
package com.smart.system.jjcommon.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.system.jjcommon.prefs.AdCountPreferences;
import com.smart.system.jjcommon.task.SafeTaskManager;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.task.TaskManager;
import com.smart.system.jjcommon.util.DateUtils;
import com.smart.system.jjcommon.log.AdLog;

import java.util.Date;

/**
 * 闹钟调度
 */
public class AlarmScheduler {
    private Context context;

    /**
     * Target time of the last alarm given to AlarmManager, in epoch milliseconds; 0 until the
     * first one is set.
     */
    private long lastAlarmTime = 0;
    private BroadcastReceiver midnightReceiver;
    private AlarmManager alarmManager;

    private static volatile AlarmScheduler instance;

    private AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (null == instance) {
            synchronized (AlarmScheduler.class) {
                if (null == instance) {
                    instance = new AlarmScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化闹钟
     */
    public void initAlarm(final Context context) {
        AdLog.debug("AlarmManager", "initAlarm ->");
        SafeTaskManager.getInstance().addTask(new Task() {
            @Override
            protected void doWork() {
                initBroadcastReceiver(context);
                startMidnightAlarm();
            }

        });

    }

    /**
     * 初始化广播接收器
     */
    private void initBroadcastReceiver(Context context) {
        AdLog.debug("AlarmManager", "initBroadcastReceiver ->");
        try {
            // Unregistering the previous receiver first lets initAlarm run again without stacking
            // receivers; a failure here is only logged and registration goes on.
            if (null != midnightReceiver) {
                context.unregisterReceiver(midnightReceiver);
            }
        } catch (Exception e) {
            AdLog.error("AlarmManager", "initBroadcastReceiver unregisterReceiver, exception:" + e);
        }
        midnightReceiver = new MidnightReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smart.system.adsdk.action.MIDNIGHT");
        context.registerReceiver(midnightReceiver, intentFilter);

    }

    private void handleAction(final String action) {
        TaskManager.getInstance().addTask(new Task() {
            @Override
            protected void doWork() {
                if ("com.smart.system.adsdk.action.MIDNIGHT".equals(action)) {
                    // Rescheduling comes before clearing counts, so the next alarm is already set
                    // even if clearCounts throws.
                    startMidnightAlarm();
                    AdCountPreferences.getInstance(context.getApplicationContext()).clearCounts();
                }
            }

        });
    }

    /**
     * 开启凌晨闹钟
     */
    public void startMidnightAlarm() {
        Intent intent = new Intent("com.smart.system.adsdk.action.MIDNIGHT");
        // The same action with request code 1 yields the same PendingIntent on each call, so a new
        // set replaces the earlier alarm rather than adding another. RTC does not wake the device,
        // so delivery waits until it is awake.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long alarmTime = DateUtils.getNextMidnightMillis();
        AdLog.debug("AlarmManager", String.format("startMidnightAlarm is called,mMidnightAlarm:%s, alarmTime:%s", new Date(lastAlarmTime), new Date(alarmTime)));

        // If the computed midnight equals the one already set, for example when initAlarm runs
        // twice on one day, the existing alarm is left as is.
        if (alarmTime != lastAlarmTime) {
            alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
            lastAlarmTime = alarmTime;
        }

    }

    private class MidnightReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent.getAction());
        }
    }
}
