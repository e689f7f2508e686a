/*
 * Posted to the UI thread on each service update; it reapplies the renderer's full-view layout
 * through the activity's updateView.
 */
package com.galsario.airplay.rtc;

class ViewUpdateTask implements Runnable
{
    final RtcSessionListener listener;

    ViewUpdateTask(RtcSessionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        this.listener.activity.updateView();
    }
}
