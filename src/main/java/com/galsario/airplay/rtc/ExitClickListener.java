/*
 * Exit-button handler of the crash dialog: it dismisses the dialog, then ends the whole process
 * with status 1.
 */
package com.galsario.airplay.rtc;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
    final CrashDialogTask task;

    ExitClickListener(CrashDialogTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
        System.exit(1);
    }
}
