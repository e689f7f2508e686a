/*
 * Connects MainActivity to AirPlayService. On connect it registers the activity's photo, video,
 * audio, mirror and state listeners, rebuilds the options menu, sends any deferred start request,
 * and then notifies the ServiceReadyListeners. The connected flag and the listener list are
 * guarded by this object's lock, so a listener added after the connection is called at once.
 */
package com.galsario.airplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

class MainServiceConnection implements ServiceConnection {

	final MainActivity activity;
	private List<ServiceReadyListener> listeners;
	private boolean connected;

	MainServiceConnection(MainActivity activity) {
		this.activity = activity;
		this.listeners = new ArrayList<ServiceReadyListener>();
		this.connected = false;
	}

	public void clearListeners() {
		synchronized (this) {
			this.listeners.clear();
		}
	}

	public void addListener(ServiceReadyListener listener) {
		synchronized (this) {
			// Called inside the lock and before the add, so a listener added after the connection
			// runs once right away. A listener added before the connection waits for the loop in
			// onServiceConnected.
			if (this.connected) {
				listener.onConnected();
			}

			this.listeners.add(listener);
		}
	}

	public void removeListener(ServiceReadyListener listener) {
		synchronized (this) {
			this.listeners.remove(listener);
		}
	}

	@Override
	public void onServiceConnected(ComponentName cn, IBinder binder) {
		this.activity.service = AirPlayBinder.class.cast(binder).getService();
		this.activity.service.addPhotoListener(this.activity.photoListener);
		this.activity.service.addVideoListener(this.activity.videoListener);
		this.activity.service.addAudioListener(this.activity.audioListener);
		this.activity.service.addMirrorListener(this.activity.mirrorListener);
		this.activity.service.addStateListener(this.activity.serverStateListener);

		this.activity.invalidateOptionsMenu();

		// pendingStart holds a start requested before the bind, and it is cleared only when the
		// start message is actually sent.
		if (this.activity.pendingStart && !this.activity.service.isRunning()) {
			this.activity.pendingStart = false;
			this.activity.service.sendStartMessage();
		}

		synchronized (this) {
			this.connected = true;

			// The loop runs under the same lock as addListener and removeListener, so the list
			// cannot change during iteration.
			for (ServiceReadyListener listener : this.listeners) {
				listener.onConnected();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		// invalidateOptionsMenu asks the activity to rebuild its menu now that service is null.
		this.activity.service = null;
		this.activity.invalidateOptionsMenu();
	}
}
