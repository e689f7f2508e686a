/*
 * Builds and shows the crash dialog on the UI thread. The title carries the message of the
 * innermost cause, and the body is the full stack trace in small text inside a scroll view. The
 * same text is logged at error level, and the single Exit button ends the process.
 */
package com.galsario.airplay.rtc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

class CrashDialogTask implements Runnable
{
    final CrashHandler handler;
    final Throwable throwable;

    CrashDialogTask(CrashHandler handler, Throwable throwable)
    {
        this.handler = handler;
        this.throwable = throwable;
    }

    @Override
    public void run()
    {
        final String title = "Fatal error: " + CrashHandler.rootMessage(this.throwable);
        final String message = CrashHandler.stackTraceOf(this.throwable);

        TextView tv = new TextView(this.handler.activity);
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

        ScrollView sv = new ScrollView(this.handler.activity);
        // The scroll view lets a trace longer than the screen be read in full.
        sv.addView(tv);

        if(CrashHandler.LOG.isErrorEnabled())
            CrashHandler.LOG.error(title + "\n\n" + message);

        DialogInterface.OnClickListener listener = new ExitClickListener(this);
        new AlertDialog.Builder(this.handler.activity)
                .setTitle(title)
                .setView(sv)
                .setPositiveButton("Exit", listener)
                .show();
    }
}
