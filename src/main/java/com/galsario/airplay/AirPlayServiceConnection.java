/*
 * Connects a SessionActivity to the bound AirPlayService. On connection it stores the service in
 * the activity and registers the activity's mirror, video and photo listeners; on disconnection it
 * only clears the reference.
 */
package com.galsario.airplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AirPlayServiceConnection implements ServiceConnection {
    final SessionActivity activity;

    AirPlayServiceConnection(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects the binder to be an AirPlayBinder, as returned by a service in the same
        // process.
        activity.service = ((AirPlayBinder) binder).getService();
        activity.service.addMirrorListener(activity.mirrorListener);
        activity.service.addVideoListener(activity.videoListener);
        activity.service.addPhotoListener(activity.photoListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }
}
