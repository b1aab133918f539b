/*
 * Routes tagged log messages to Android's Log and, once checkDebugLogFile has opened a file, also
 * appends timestamped lines to that file. All state is static: logLevel decides whether Logcat
 * output happens, while writeToFile forces every message through regardless of level. Each of d,
 * e, i, v and w returns early when suppressed, writes the file line when enabled, then prefixes
 * the Logcat message with the calling file and method taken from the current stack trace.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class LogUtil {

    /**
     * The values are android.util.Log's: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. As with Log, a
     * method logs when its own level is at least logLevel, so setLevel(Log.VERBOSE) lets all five
     * through and setLevel(4) lets i, w and e through; NOLOG (1) turns them all off.
     */
    private static final int NOLOG = 1;
    private static final int VERBOSE = 1 << 1;
    private static final int DEBUG = 1 << 1 | 1;
    private static final int INFO = 1 << 2;
    private static final int WARN = 1 << 2 | 1;
    private static final int ERROR = 1 << 2 | 1 << 1;
    private static final int ALLLOG = 7;

    /**
     * Starts at NOLOG, so without setLevel or a log file nothing is emitted.
     */
    private static int logLevel = NOLOG;
    private static FileOutputStream logOutputStream;
    private static boolean writeToFile = false;

    /**
     * Turns on file logging only if the path already exists and is readable; a missing file is
     * never created here. A file over 10 MiB (10,485,760 bytes) is deleted and recreated empty,
     * then opened in append mode. If the path is missing or unreadable, the previous writeToFile
     * value is returned unchanged.
     */
    public static boolean checkDebugLogFile(String sdcardLogPath) {
        // Init debug log file
        // Redirect log output to the given file
        if (sdcardLogPath == null) return false;

        File logFile = new File(sdcardLogPath);
        if (logFile.exists() && logFile.canRead()) {
            writeToFile = true;
            // Clear to 0 bytes or create a new one if its over than 10M.
            try {
                if (logFile.length() > 10 * 1024 * 1024) {
                    logFile.delete();
                    logFile.createNewFile();
                }
                closeLogOutputStream();
                logOutputStream = new FileOutputStream(logFile, true);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while resetting or opening the file turns file writing back off.
                writeToFile = false;
            }
        }
        return writeToFile;
    }

    /**
     * Resets the level to NOLOG and stops file writes until checkDebugLogFile succeeds again.
     */
    public static void closeAllLogMode() {
        logLevel = NOLOG;
        writeToFile = false;
        closeLogOutputStream();
    }

    private static void closeLogOutputStream() {
        if (logOutputStream != null) {
            try {
                logOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String tag, String msg) {
        // File logging overrides the level: with writeToFile true, a DEBUG message goes to both
        // the file and Logcat even at NOLOG.
        if ((logLevel == NOLOG || logLevel > DEBUG) && !writeToFile) return;

        if (msg == null) msg = "";
        if (writeToFile) {
            writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : DEBUG : " + msg + "\n");
        }

        // Element 0 is this method and element 1 its caller, whose file name minus .java and
        // method name form the prefix, for example [HttpUtil.post].
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 1)
            Log.d(tag, "[" + stackTraceElements[1].getFileName().replace(".java", "") + "." + stackTraceElements[1].getMethodName() + "] " + msg);
        else
            Log.d(tag, msg);
    }

    /**
     * Formats tag as a printf pattern with objects in the English locale and forwards to d under
     * ConfigConsts.LOG_TAG, so the passed tag never becomes the Logcat tag, and the caller prefix
     * d adds names debug itself.
     */
    public static void debug(String tag, Object... objects) {
        if ((logLevel == NOLOG || logLevel > DEBUG) && !writeToFile) return;

        d(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH, tag, objects));
    }

    public static void e(String tag, String msg) {
        if ((logLevel == NOLOG || logLevel > ERROR) && !writeToFile) return;

        if (msg == null) msg = "";
        if (writeToFile) {
            writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : ERROR : " + msg + "\n");
        }

        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 1)
            Log.e(tag, "[" + stackTraceElements[1].getFileName().replace(".java", "") + "." + stackTraceElements[1].getMethodName() + "] " + msg);
        else
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg){
        if ((logLevel == NOLOG || logLevel > INFO) && !writeToFile) return;

        if (msg == null) msg = "";
        if (writeToFile) {
            writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : INFO : " + msg + "\n");
        }

        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 1)
            Log.i(tag, "[" + stackTraceElements[1].getFileName().replace(".java", "") + "." + stackTraceElements[1].getMethodName() + "] " + msg);
        else
            Log.i(tag, msg);
    }

    public static void setLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        if ((logLevel == NOLOG || logLevel > VERBOSE) && !writeToFile) return;

        if (msg == null) msg = "";
        if (writeToFile) {
            writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : VERBOSE : " + msg + "\n");
        }

        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 1)
            Log.v(tag, "[" + stackTraceElements[1].getFileName().replace(".java", "") + "." + stackTraceElements[1].getMethodName() + "] " + msg);
        else
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if ((logLevel == NOLOG || logLevel > WARN) && !writeToFile) return;

        if (msg == null) msg = "";
        if (writeToFile) {
            writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) + " " + tag + " : WARN : " + msg + "\n");
        }

        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements.length > 1)
            Log.w(tag, "[" + stackTraceElements[1].getFileName().replace(".java", "") + "." + stackTraceElements[1].getMethodName() + "] " + msg);
        else
            Log.w(tag, msg);
    }

    /**
     * Writes the line in the default charset and flushes after every line so the file stays
     * current; a null stream makes this a no-op and write errors are only printed.
     */
    private static void writeLogToFile(String msg) {
        try {
            if (logOutputStream != null) {
                logOutputStream.write(msg.getBytes());
                logOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
