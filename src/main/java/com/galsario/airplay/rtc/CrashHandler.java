package com.galsario.airplay.rtc;

import android.app.Activity;

import com.galsario.remote.utils.StLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
* The uncaught exception handler. Shows the stack trace of an uncaught exception in a dialog
* and exits the process when the dialog is confirmed.
*/
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "ST-M360-RTC";
    static final StLogger LOG = StLogger.create(TAG, 3);

    final Activity activity;

    /**
     * Constructor.
     * @param activity The activity that shows the crash dialog
     */
    public CrashHandler(Activity activity)
    {
        this.activity = activity;
    }

    // --------------------------------------------------------------------------------------------

    static String rootMessage(Throwable throwable)
    {
        Throwable source = throwable;
        while(source.getCause() != null) source = source.getCause();
        return source.getMessage();
    }

    // --------------------------------------------------------------------------------------------

    static String stackTraceOf(Throwable throwable)
    {
        final StringWriter writer = new StringWriter();
        final PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        return writer.toString();
    }

    // --------------------------------------------------------------------------------------------
    // Interface Implementation
    // --------------------------------------------------------------------------------------------

    @Override
    public void uncaughtException(Thread thread, Throwable error)
    {
        // Only posts the dialog to the activity's UI thread. No previous handler is called; the
        // Exit button ends the process.
        this.activity.runOnUiThread(new CrashDialogTask(this, error));
    }
}
