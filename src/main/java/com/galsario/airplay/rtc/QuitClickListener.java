/*
 * Positive-button handler of the quit dialog. It logs the request at verbose level and calls the
 * activity's cancel, which notifies the service when bound and finishes the screen with RESULT_OK.
 */
package com.galsario.airplay.rtc;

import android.content.DialogInterface;

class QuitClickListener implements DialogInterface.OnClickListener
{
    final RtcSessionActivity activity;

    QuitClickListener(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(RtcSessionActivity.LOG.isVerboseEnabled())
            RtcSessionActivity.LOG.verbose("SessionActivity::onClick user request quit");

        this.activity.cancel();
    }
}
