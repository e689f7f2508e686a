/*
 * Posted to the UI thread when the service reports a stop; finishes the activity with
 * RESULT_CANCELED through finishWithResult.
 */
package com.galsario.airplay.rtc;

import android.app.Activity;

class SessionQuitTask implements Runnable
{
    final RtcSessionListener listener;

    SessionQuitTask(RtcSessionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        this.listener.activity.finishWithResult(Activity.RESULT_CANCELED);
    }
}
