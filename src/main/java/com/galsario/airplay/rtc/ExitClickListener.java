package com.galsario.airplay.rtc;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
    final CrashDialogTask dialog;

    ExitClickListener(CrashDialogTask dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        // Exit status 1 ends the whole process, not just the activity.
        System.exit(1);
    }
}
