/*
 * Runs one background looper thread that handles two kinds of request in order: storing an event
 * row in the statistics table and starting a full upload. The upload itself runs as a
 * SafeTaskManager task, not on the looper. It trims the table, reads it in batches of the 2000
 * oldest rows and packs each batch with the device IMEI. It posts the JSON if it parses, then
 * deletes the rows the server accepted and the rows the packer could not pack. Because the looper
 * handles messages in order, events queued before an upload request are inserted before the upload
 * task is added.
 */
package com.smart.system.jjcommon.stats.logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.net.api.AdConfigApi;
import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.task.SafeTaskManager;
import com.smart.system.jjcommon.task.Task;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.logger.db.CommonStatisticsTable;
import com.smart.system.jjcommon.eventlog.CommonEventLog;
import com.smart.system.jjcommon.eventlog.EventLogBase;
import com.smart.system.jjcommon.eventlog.EventLogPacker;
import com.smart.system.jjcommon.eventlog.PackedEventLogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LoggerThread extends HandlerThread implements Handler.Callback {
    private static volatile LoggerThread instance;
    private Context context;
    private Handler handler;

    /**
     * start must run before getLooper, which waits for a started thread to prepare its looper. The
     * handler then delivers every message to handleMessage on this thread.
     */
    private LoggerThread() {
        super("STATISTICS Thread");
        start();
        handler = new Handler(getLooper(), this);
    }

    private LoggerThread(Context context) {
        this();
        this.context = context;
    }

    /**
     * Double-checked lazy creation; only the first caller's context is kept, and later contexts
     * are ignored.
     */
    public static LoggerThread getInstance(Context context) {
        if (instance == null) {
            synchronized (LoggerThread.class) {
                if (instance == null) {
                    instance = new LoggerThread(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 2 starts an upload and code 6 persists an event; other codes are ignored. Returning
        // false lets the Handler's own handleMessage run afterwards.
        if (!currentThread().isInterrupted()) {
            switch (msg.what) {
                case 2:
                    uploadAllLogs();
                    break;
                case 6:
                    persistEvent(msg);
                    break;
            }
        }
        return false;
    }

    private void persistEvent(Message msg) {
        if (msg.obj != null) {
            CommonEventLog commonLog = (CommonEventLog) msg.obj;
            CommonStatisticsTable.getInstance(context).insertEvent(commonLog);
        }
    }

    /**
     * Rows are deleted only when uploadLog reports success, using the ids the packer marked as
     * packed. On failure or ApiException they stay in the table for a later upload.
     */
    private boolean uploadMessage(final PackedEventLogs messageModel) {
        try {
            String json = messageModel.json;
            boolean isUploaded = AdConfigApi.getInstance(context).uploadLog(json);
            AdLog.info("LoggerThread", "uploadLog result == " + isUploaded);
            if (isUploaded) {
                CommonStatisticsTable.getInstance(context).deleteByIds(messageModel.successRowIds);
            }
        } catch (ApiException e) {
            AdLog.warn("LoggerThread", "" + e);
        }
        return false;
    }

    /**
     * Only checks that the text parses as a JSON object; an array or a null string counts as
     * invalid.
     */
    private boolean isValidJson(String jsonString) {
        try {
            new JSONObject(jsonString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void processUploadMessage(PackedEventLogs messageModel) {
        if (messageModel == null) {
            AdLog.info("LoggerThread", "uploadAllLog messageModels == null, return");
            return;
        }
        String json = messageModel.json;
        if (isValidJson(json)) {
            uploadMessage(messageModel);
        } else {
            AdLog.info("LoggerThread", String.format("uploadAllLog---json error, json :%s", json));
        }
    }

    public void uploadAllLogs() {
        SafeTaskManager.getInstance().addTask(new Task() {
            @Override
            protected void doWork() {
                CommonStatisticsTable.getInstance(context).deleteOutOfRange();
                int count = CommonStatisticsTable.getInstance(context).count();
                // Ceiling division: 4500 rows give 2 full batches plus one for the remaining 500,
                // so 3 passes. 0 rows give 0 passes and nothing is sent.
                int times = (count % 2000 == 0) ? (count / 2000) : ((count / 2000) + 1);
                //发送条数=2000条
                AdLog.info("LoggerThread", String.format("uploadAllLog-max:%d", times));
                for (int i = 0; i < times; i++) {
                    List<EventLogBase> commonEventLogs = new ArrayList<EventLogBase>();
                    // Each pass re-queries the lowest 2000 ids, so later passes reach new rows
                    // only after earlier rows have been deleted.
                    List<EventLogBase> logs = CommonStatisticsTable.getInstance(context).queryEvents(2000);
                    AdLog.info("LoggerThread", String.format("uploadAllLog-commonEventLogs size : %d", logs.size()));
                    commonEventLogs.addAll(logs);
                    PackedEventLogs messageModel = EventLogPacker.packEventLogs(commonEventLogs, DeviceInfo.getImei(context));
                    processUploadMessage(messageModel);
                    // Rows the packer failed to pack are removed regardless of upload result so
                    // they cannot block later batches.
                    removeUploadedRecords(messageModel);
                }
                AdLog.info("LoggerThread", "uploadAllLog-end...");
            }
        });
    }

    /**
     * Deletes the failedRowIds, the rows the packer could not turn into JSON. A null model or an
     * empty list deletes nothing.
     */
    private void removeUploadedRecords(PackedEventLogs messageModel) {
        if (messageModel == null) {
            AdLog.warn("LoggerThread", "removeJsonCreateFailDbData, messageModel == null, return;");
            return;
        }
        List<Integer> failedRowIds = messageModel.failedRowIds;
        if (failedRowIds == null || failedRowIds.isEmpty()) {
            AdLog.warn("LoggerThread", "removeJsonCreateFailDb, need remove empty, return");
            return;
        }
        try {
            CommonStatisticsTable.getInstance(this.context).deleteByIds(failedRowIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUploadAll() {
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
    }

    public void enqueueEvent(CommonEventLog commonLog) {
        Message msg = handler.obtainMessage(6);
        msg.obj = commonLog;
        handler.sendMessage(msg);
    }
}
