/*
 * Stand-in for the maker's native logging library (libstlog), which can't be had here. A
 * Robolectric shadow of StLogger's native methods: lines print through android.util.Log at or
 * above the kept level; while external logging is on they are also appended to dir/file.
 */
package com.galsario.airplay.shadow;

import android.util.Log;

import com.galsario.remote.utils.StLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@Implements(StLogger.class)
public class ShadowStLogger {
    private static int level = Log.VERBOSE;
    private static File externalFile;

    @Resetter
    public static void reset() {
        level = Log.VERBOSE;
        externalFile = null;
    }

    @Implementation
    protected static void nativeSetLogLevel(int logLevel) {
        level = logLevel;
    }

    @Implementation
    protected static void nativePrintLog(int logLevel, String tag, String msg) {
        if (logLevel < level) {
            return;
        }
        Log.println(logLevel, tag, msg);
        File file = externalFile;
        if (file != null) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("StLog", "cannot append to " + file, e);
            }
        }
    }

    @Implementation
    protected static void nativeSetExternalLogEnable(boolean enable, String dirPath, String fileName) {
        externalFile = enable && dirPath != null && fileName != null ? new File(dirPath, fileName) : null;
    }
}
