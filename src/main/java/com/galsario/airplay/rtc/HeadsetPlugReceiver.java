package com.galsario.airplay.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ACTION_HEADSET_PLUG: the "state" extra is 1 while a wired headset is plugged in.
 */
class HeadsetPlugReceiver extends BroadcastReceiver
{
    final AudioDeviceManager manager;

    HeadsetPlugReceiver(AudioDeviceManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.manager.updateDevices(intent.getIntExtra("state", 0) == 1);
    }
}
