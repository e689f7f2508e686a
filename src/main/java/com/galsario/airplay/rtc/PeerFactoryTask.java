/*
 * Callback handed to VideoRendererGui.setView; when the GL surface is ready it asks the activity
 * to pass its EGL context to the service.
 */
package com.galsario.airplay.rtc;

class PeerFactoryTask implements Runnable
{
    final RtcSessionActivity activity;

    PeerFactoryTask(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.createPeerFactory();
    }
}
