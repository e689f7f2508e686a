/*
 * Sends log messages to a native "stlog" library. A process-wide level combines with each
 * instance's own level, and a message passes only if its priority meets both. That global level is
 * pushed to native code and announced to one listener. For file output, resolveLogDir picks a
 * directory first, then setExternalLogEnabled hands that directory and the file name to native
 * code.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class StLogger {

    static {
        try {
            System.loadLibrary("stlog");
        } catch (final UnsatisfiedLinkError e) {
            Log.e("StLog", "StLogger load library failed.", e);
        }
    }

    /**
     * Sits below Android's VERBOSE (2), so the default global level lets every priority through.
     */
    public static final int LEVEL_ALL = 1;
    public static final int LEVEL_VERBOSE = Log.VERBOSE;
    public static final int LEVEL_DEBUG = Log.DEBUG;
    public static final int LEVEL_INFO = Log.INFO;
    public static final int LEVEL_WARN = Log.WARN;
    public static final int LEVEL_ERROR = Log.ERROR;
    public static final int LEVEL_ASSERT = Log.ASSERT;

    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private static LogLevelListener listener;
    private static int logLevel = LEVEL_ALL;
    private static String logDir = "/mnt/sdcard";
    private static String logFileName = "m360.afystream.log";
    private String tag = "ST-M360";
    private int localLevel;


    private static native void nativeSetLogLevel(int level);

    private static native void nativePrintLog(int level, String tag, String msg);

    private static native void nativeSetExternalLogEnable(boolean enable, String dirPath, String fileName);

    public static int getLogLevel() {
        return logLevel;
    }

    public static StLogger create(String tag, int level) {
        return new StLogger(tag, level);
    }

    /**
     * The Java copy read by isLoggable is updated before native code and the listener are told.
     */
    public static void setLogLevel(int logLevel) {
        StLogger.logLevel = logLevel;
        nativeSetLogLevel(logLevel);
        if (null != listener) {
            listener.onLogLevelChanged(logLevel);
        }
    }

    public static void printLog(int level, String tag, String msg) {
        nativePrintLog(level, tag, msg);
    }

    /**
     * Prefers shared external storage when mounted and present, then the app's external cache, and
     * uses internal cache when storage is not mounted; if neither mounted path exists it reverts
     * to the default path.
     */
    public static void resolveLogDir(Context context) {
        boolean fallback = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir.exists()) {
                logDir = dir.getPath();
            } else {
                dir = context.getExternalCacheDir();
                if (dir.exists()) {
                    logDir = dir.getPath();
                } else {
                    fallback = true;

                }
            }
        } else {
            logDir = context.getCacheDir().getPath();
        }

        if (fallback) {
            Log.e("StLog", "StLogger cannot find mounted storage path, force fallback to hardcoded /mnt/sdcard");
            logDir = "/mnt/sdcard";
        }
    }

    public static void setListener(LogLevelListener listener) {
        StLogger.listener = listener;
    }

    /**
     * Passes the current logDir, so resolveLogDir must run before this for its choice to be used.
     */
    public static void setExternalLogEnabled(boolean enabled) {
        nativeSetExternalLogEnable(enabled, logDir, logFileName);
    }

    public static String getLogDir() {
        return logDir;
    }

    private StLogger(String tag, int level) {
        this.tag = tag;
        this.localLevel = level;
    }

    /**
     * Passes only when level is at least both thresholds; with global LEVEL_ALL (1) and local
     * DEBUG (3), debug (3) passes but verbose (2) fails because 3 > 2.
     */
    private boolean isLoggable(int level) {
        return !(logLevel > level | localLevel > level);
    }

    /**
     * Returns the configured name with ".0" appended, not the bare name handed to native code.
     */
    public static String getLogFileName() {
        return logFileName + ".0";
    }

    public void debug(String content) {
        if (isLoggable(Log.DEBUG)) {
            nativePrintLog(Log.DEBUG, tag, content);
        }
    }

    /**
     * The stack trace is joined before debug checks the level, so the string is built even when
     * nothing is logged.
     */
    public void debug(String content, Throwable tr) {
        debug(content + "\n" + Log.getStackTraceString(tr));
    }

    public void verbose(String content) {
        if (isLoggable(Log.VERBOSE)) {
            nativePrintLog(Log.VERBOSE, tag, content);
        }
    }

    public void verbose(String content, Throwable tr) {
        verbose(content + "\n" + Log.getStackTraceString(tr));
    }

    public void info(String content) {
        if (isLoggable(Log.INFO)) {
            nativePrintLog(Log.INFO, tag, content);
        }
    }

    public void info(String content, Throwable tr) {
        info(content + "\n" + Log.getStackTraceString(tr));
    }

    public void warn(String content) {
        if (isLoggable(Log.WARN)) {
            nativePrintLog(Log.WARN, tag, content);
        }
    }

    public void warn(String content, Throwable tr) {
        warn(content + "\n" + Log.getStackTraceString(tr));
    }

    public void error(String content) {
        if (isLoggable(Log.ERROR)) {
            nativePrintLog(Log.ERROR, tag, content);
        }
    }

    public void error(String content, Throwable tr) {
        error(content + "\n" + Log.getStackTraceString(tr));
    }

    public boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    public boolean isVerboseEnabled() {
        return isLoggable(Log.VERBOSE);
    }

    public boolean isInfoEnabled() {
        return isLoggable(Log.INFO);
    }

    public boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    public boolean isErrorEnabled() {
        return isLoggable(Log.ERROR);
    }
}
