package com.galsario.airplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AudioServiceConnection implements ServiceConnection {

	final AudioFragment fragment;

	AudioServiceConnection(AudioFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Registers the fragment's audio listener as soon as the service is bound; onDestroy
	 * removes it.
	 */
	@Override
	public void onServiceConnected(ComponentName cn, IBinder binder) {
		this.fragment.service = AirPlayBinder.class.cast(binder).getService();
		this.fragment.service.addAudioListener(fragment.listener);
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		this.fragment.service = null;
	}
}
