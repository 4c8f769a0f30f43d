/*
 * Sends debug-environment log entries to logcat and, on a background thread, to dated text files.
 * Each public method funnels into writeLog, which builds a tag and message, prints to logcat at
 * once, then queues file appends. Appends go to the root log directory if it existed when the
 * class loaded, to every subdirectory whose name occurs in the message, and to an optional
 * directory the caller names. The static block fixes the directory, its existence flag and the
 * subdirectory names once, and creates the single-thread executor that runs every append in
 * submission order.
 */
package com.smart.game.debug;

import android.text.TextUtils;
import android.util.Log;

import com.smart.game.environment.EnvironmentFlags;
import com.smart.game.environment.SdCardPaths;
import com.smart.game.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调试日志类，debug环境下打印log
 */
public class DebugLogUtil {

    /**
     * The level's name becomes the second column of each file line; VERBOSE reaches the files but
     * prints nothing to logcat.
     */
    private enum LOG_LEVEL {
        ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    /**
     * Read once at class load; when false, writeLog returns before any logcat or file output.
     */
    private static boolean enabled = EnvironmentFlags.isDebugEnvironment();

    /**
     * Both formatters are used only inside the queued task, so only the single executor thread
     * touches them.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static String logDir;

    /**
     * Checked once in the static block; when false, the root and subdirectory appends are skipped
     * for the rest of the process.
     */
    private static boolean logDirExists = false;

    /**
     * Immediate subdirectory names of logDir, collected once, so directories created later are
     * never matched.
     */
    private static List<String> dirNames = new ArrayList<String>();

    private static String logPrefixId = "0";

    private static ExecutorService logExecutor;

    static {
        // Order matters: the existence check needs logDir, and loadLogDirNames returns early
        // unless logDirExists is already set.
        logDir = getLogDir();
        logDirExists = new File(logDir).exists();
        loadLogDirNames();
        logExecutor = Executors.newSingleThreadExecutor();
    }

    private static String getLogDir() {
        return SdCardPaths.getSdCardDirectory() + File.separator + "smart_game_log";
    }

    /**
     * Plain files are ignored; listFiles returns null when the directory can't be read, which
     * leaves the list empty.
     */
    private static void loadLogDirNames() {

        if (!logDirExists) {
            return;
        }

        File[] files = new File(logDir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                dirNames.add(f.getName());
            }
        }
    }

    /**
     * 调试日志方法，按error级别输出
     *
     * @param TAG
     * @param message
     */
    public static void log(String TAG, String message) {
        // Logs at ERROR with an empty path, so writeToFile adds no extra copy.
        logError(TAG, message, "");
    }

    /**
     * 打印debug，关键步骤使用
     *
     * @param TAG
     * @param message
     */
    public static void logDebug(String TAG, String message) {
        writeLog(TAG, message, LOG_LEVEL.DEBUG, "");
    }

    /**
     * 打印warn，catch打印异常使用
     *
     * @param TAG
     * @param e
     */
    public static void logWarn(String TAG, Exception e) {
        // String concatenation gives the exception's toString, or "null" when e is null.
        writeLog(TAG, e + "", LOG_LEVEL.WARN, "");
    }

    /**
     * 打印error，功能错误时使用
     *
     * @param TAG
     * @param message
     * @param filePath
     */
    public static void logError(String TAG, String message, String filePath) {
        // filePath names a directory: the entry goes to a dated file inside it, on top of the
        // usual root and subdirectory copies.
        writeLog(TAG, message, LOG_LEVEL.ERROR, filePath);
    }


    private static String getLogPrefix() {
        // The result serves as the logcat tag and as the tag column in file lines: the fixed word,
        // " --> ", then logPrefixId.
        return "hulumanor" + " --> " + logPrefixId;
    }

    private static String buildLogMessage(String TAG, String message) {
        // For example, TAG "Net" and message "up" give "Net --> up".
        return new StringBuilder(TAG).append(" --> ").append(message).toString();
    }

    /**
     * One call can write several file lines: one in the root, one per matching subdirectory, and
     * one in toDirPath, which repeats the root line if toDirPath equals logDir.
     */
    private static void writeLog(String TAG, String message, LOG_LEVEL logLevel, String toDirPath) {
        if (enabled == false) {
            return;
        }
        String logPrefix = getLogPrefix();
        String logMessage = buildLogMessage(TAG, message);
        printToLogcat(logPrefix, logMessage, logLevel);
        writeToLogFiles(logPrefix, logMessage, logLevel);
        writeToFile(logPrefix, logMessage, logLevel, toDirPath);
    }

    private static void printToLogcat(String TAG, String message, LOG_LEVEL logLevel) {
        switch (logLevel) {
            case DEBUG:
                Log.d(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
            case WARN:
                Log.w(TAG, message);
                break;
            case ERROR:
                Log.e(TAG, message);
                break;
            case VERBOSE:
                break;
        }
    }

    private static void writeToLogFiles(String TAG, String message, LOG_LEVEL logLevel) {
        if (!logDirExists) {
            return;
        }

        // Every entry lands in the root directory's daily file before the subdirectory matching.
        appendToFile(logLevel.toString(), TAG, message, logDir);

        if (dirNames == null || dirNames.size() == 0) {
            return;
        }

        for (String dirName : dirNames) {
            if (TextUtils.isEmpty(dirName)) {
                continue;
            }
            // Plain substring match: a directory named "net" also matches a message containing
            // "network", and each matching directory gets its own copy.
            if (message.contains(dirName)) {
                StringBuilder filePath = new StringBuilder(logDir);
                filePath.append(File.separator);
                filePath.append(dirName);
                appendToFile(logLevel.toString(), TAG, message, filePath.toString());
            }
        }
    }

    private static void writeToFile(String TAG, String message, LOG_LEVEL logLevel, String toDirPath) {
        if (TextUtils.isEmpty(toDirPath)) {
            return;
        }
        appendToFile(logLevel.toString(), TAG, message, toDirPath);
    }

    /**
     * Returns at once; the timestamp and file date are taken when the task runs, not when the
     * entry was logged.
     */
    private static void appendToFile(final String level, final String TAG, final String message, final String dirPath) {

        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                String currentDate = dateFormat.format(date);
                String currentTime = timeFormat.format(date);

                // Line layout: time, level, tag and message, separated by four spaces.
                StringBuilder sb =
                        new StringBuilder(currentTime).append("    ").append(level).append("    ").append(TAG)
                                .append("    ").append(message);

                // One file per directory per day, named <dirPath>/<yyyy-MM-dd>_Log.txt.
                StringBuilder logFilePath = new StringBuilder(dirPath);
                logFilePath.append(File.separator);
                logFilePath.append(currentDate);
                logFilePath.append("_Log.txt");

                File logFile = new File(logFilePath.toString());
                FileOutputStream fo = null;
                OutputStreamWriter os = null;
                BufferedWriter bw = null;

                try {
                    if (!logFile.exists()) {
                        // If the file can't be created the entry is dropped; the finally block
                        // still runs but finds nothing to close.
                        if (!FileUtils.createFile(logFilePath.toString())) {
                            return;
                        }
                    }
                    // Append mode keeps earlier entries of the same day.
                    fo = new FileOutputStream(logFile, true);
                    os = new OutputStreamWriter(fo, "UTF-8");
                    bw = new BufferedWriter(os);
                    bw.write(sb.toString());
                    bw.newLine();
                } catch (IOException e) {
                    // Errors are only printed, so the executor thread survives and later entries
                    // are still written.
                    e.printStackTrace();
                } finally {
                    // Closing the BufferedWriter flushes the buffered line to the file.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bw != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bw != null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}
