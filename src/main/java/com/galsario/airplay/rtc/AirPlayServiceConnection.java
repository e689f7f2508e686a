/*
 * Connects the activity to the bound AirPlay service. On connect it stores the service on the
 * activity, registers the activity's session listener with it, and finishes any peer-factory step
 * that ran before the service arrived. On disconnect it only clears the reference.
 */
package com.galsario.airplay.rtc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsario.airplay.AirPlayBinder;

class AirPlayServiceConnection implements ServiceConnection
{
    final RtcSessionActivity activity;

    AirPlayServiceConnection(RtcSessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        this.activity.service = ((AirPlayBinder)service).getService();
        this.activity.service.addRtcListener(this.activity.sessionListener);
        // pendingCreate is true when the GL view became ready before the service was bound, so the
        // EGL hand-off is done now.
        if(this.activity.pendingCreate && this.activity.service != null)
            this.activity.createPeerFactory();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        this.activity.service = null;
    }
}
