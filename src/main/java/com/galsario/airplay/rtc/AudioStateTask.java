/*
 * Runnable given to the audio device manager as its callback; each run calls the activity's audio
 * state handler.
 */
package com.galsario.airplay.rtc;

class AudioStateTask implements Runnable
{
    final RtcSessionActivity activity;

    AudioStateTask(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.onAudioStateChanged();
    }
}
