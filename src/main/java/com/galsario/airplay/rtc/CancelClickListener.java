/*
 * Negative-button handler of the quit dialog. Its click body is empty, so the dialog's own button
 * handling just closes it and the session goes on.
 */
package com.galsario.airplay.rtc;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final RtcSessionActivity activity;

    CancelClickListener(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
