/*
 * Sends log calls to native logging when NDKHelper.isCppReady() is true, and to MSDKPIXLogger
 * otherwise. Debug and info messages pass only when the debug flag is set, warn and error pass
 * regardless, and the close-log flag silences all of them. The setters store the Java flags and
 * copy them into native code only when it is ready. A flag set before then is kept only on the
 * Java side.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

import java.io.File;

/**
 * 日志打印
 */
public class MSDKLog {
    private static final String MSDK_FORCE_LOG_FILE_NAME = "MSDK_FORCE_DEBUG";

    public static final int NONE_LEVEL = 5;
    public static final int ERROR_LEVEL = 4;
    public static final int WARN_LEVEL = 3;
    public static final int INFO_LEVEL = 2;
    public static final int DEBUG_LEVEL = 1;

    private static final String TAG = "MSDKPIX";

    static int level = ERROR_LEVEL;

    static Boolean isDebug = false;
    static Boolean isCloseLog = false;

    public static void setIsDebug(boolean flag) {
        isDebug = flag;
        if (NDKHelper.isCppReady()) {
            nativeSetIsDebug(isDebug);
        }
    }

    public static void setIsCloseLog(boolean flag) {
        isCloseLog = flag;
        if (NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(flag);
        }
    }

    public static void setGameID(int gameId) {
        if (NDKHelper.isCppReady()) {
            nativeSetGameID(gameId);
        }
    }

    public static void setIsUseXLog(boolean flag) {
        if (NDKHelper.isCppReady()) {
            nativeUseXLog(flag);
        }
    }

    private native static void nativeSetForceDebug(boolean flag);
    private native static void nativeSetIsDebug(boolean flag);
    private native static void nativeSetIsCloseLog(boolean flag);
    private native static void nativeSetGameID(int gameId);
    private native static void nativeUseXLog(boolean flag);
    private native static void nativeXLog(int level, String tag, String filename, int lineNumber, String methodName, String logContent);

    public static boolean getIsDebug(){
        return isDebug;
    }

    public static boolean getIsCloseLog(){
        return isCloseLog;
    }

    //根据外部存储的标记文件，设置log级别
    public static void initForceDebug(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Force-debug turns on when a file named MSDK_FORCE_DEBUG exists under the external
            // cache directory's MSDK folder; the file's content is never read. A missing cache
            // directory or any exception leaves the setting unchanged without a log.
            File sd = activity.getExternalCacheDir();
            if(sd==null){
                return;
            }
            String storagePath = sd.getAbsolutePath()+"/MSDK/";
            File forceFile = new File(storagePath, MSDK_FORCE_LOG_FILE_NAME);
            if(forceFile.exists()){
                android.util.Log.w(TAG, "MSDK Force enable MSDK_DEBUG");
                nativeSetForceDebug(true);
            }
        } catch (Exception e){

        }
    }

    private static void nativeXLog(int logLevel, String tag, String logContent) {
        try {
            if (null == tag || tag.isEmpty()) {
                tag = "";
            }
            if (null == logContent || logContent.isEmpty()) {
                logContent = "";
            }
            // Index 4 is taken as the code that called d, e, i or w, since the frames above it are
            // the stack capture, this helper and that public wrapper. This holds only when this
            // helper is called directly from one of those wrappers.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            String filename = "Unknown.java";
            int lineNumber = -1;
            String methodName = "UnknownFunction";
            // With fewer than five frames, the placeholder file and method names and line -1 are
            // sent.
            if (stack.length >= 5) {
                StackTraceElement caller = stack[4];
                filename = caller.getFileName() != null ? caller.getFileName() : "Unknown.java";
                lineNumber = caller.getLineNumber();
                methodName = caller.getMethodName() != null ? caller.getMethodName() : "UnknownFunction";
            }
            nativeXLog(logLevel, tag, filename, lineNumber, methodName, logContent);
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for records that already carry their source location. The long and double
     * arguments are narrowed to int, so a line number of 12.9 is sent as 12. It checks only the
     * close flag, not the debug flag, and goes straight to native code.
     */
    public static void logging(long logLevel, String tag, String filename, double lineNumber, String methodName, String logContent) {
        if (getIsCloseLog()) {
            return;
        }
        if (null == tag || tag.isEmpty()) {
            tag = "";
        }
        if (null == filename || filename.isEmpty()) {
            filename = "";
        }
        if (null == methodName || methodName.isEmpty()) {
            methodName = "";
        }
        if (null == logContent || logContent.isEmpty()) {
            logContent = "";
        }

        nativeXLog((int) logLevel, tag, filename, (int) lineNumber, methodName, logContent);
    }

    public static void d(String tag, String msg) {
        // Debug output needs the close flag off and the debug flag on, while e and w below check
        // only the close flag.
        if (!getIsCloseLog() && getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(DEBUG_LEVEL, tag, msg);
            } else {
                MSDKPIXLogger.d(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        if (NDKHelper.isCppReady()) {
            nativeXLog(ERROR_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (!getIsCloseLog() && getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(INFO_LEVEL, tag, msg);
            } else {
                MSDKPIXLogger.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(WARN_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.w(tag, msg);
        }
    }

}
