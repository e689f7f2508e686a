/*
 * Receives session events from the service and posts each one to the activity's UI thread with
 * runOnUiThread. An update refreshes the video layout, and a stop finishes the screen with
 * RESULT_CANCELED.
 */
package com.galsario.airplay.rtc;

import com.galsario.airplay.RtcListener;

class RtcSessionListener implements RtcListener
{
    final RtcSessionActivity activity;

    RtcSessionListener(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onUpdate()
    {
        this.activity.runOnUiThread(new ViewUpdateTask(this));
    }

    @Override
    public void onStopped(String msg)
    {
        if(RtcSessionActivity.LOG.isDebugEnabled())
            RtcSessionActivity.LOG.debug("RTCSessionActivity::onRTCSessionStop");
        this.activity.runOnUiThread(new SessionQuitTask(this));
    }
}
