package com.galsario.airplay.rtc;

import android.app.Activity;

import com.galsario.remote.utils.StLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
* The uncaught exception handler. Shows the stack trace of an uncaught exception in a dialog
* and exits the process when the dialog is confirmed. An error on the UI thread goes on to the
* previous handler.
*/
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "ST-M360-RTC";
    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    final Activity activity;
    final Thread.UncaughtExceptionHandler previous;

    /**
     * Constructor.
     * @param activity The activity that shows the crash dialog
     */
    public CrashHandler(Activity activity)
    {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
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
        // An error on the UI thread has ended its loop, so a dialog there would never show: the
        // previous handler takes it. Other threads post the dialog to the UI thread; its Exit
        // button ends the process.
        if(thread == this.activity.getMainLooper().getThread() && this.previous != null)
            this.previous.uncaughtException(thread, error);
        else
            this.activity.runOnUiThread(new CrashDialogTask(this, error));
    }
}
