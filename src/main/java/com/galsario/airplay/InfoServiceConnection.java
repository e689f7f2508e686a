/*
 * Tracks the bound AirPlayService for InfoFragment and delivers a hostname change as a restart
 * message. While the service is unbound, it keeps only the latest name and sends it once the bind
 * completes.
 */
package com.galsario.airplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class InfoServiceConnection implements ServiceConnection {

	final InfoFragment fragment;
	private String pendingHostname;

	InfoServiceConnection(InfoFragment fragment) {
		this.fragment = fragment;
	}

	public void sendHostname(String hostname) {
		// Kept until the service is connected.
		this.pendingHostname = hostname;

		if (this.fragment.service != null) {
			this.fragment.service.sendRestartMessage(this.pendingHostname);
			// Cleared after sending, so a later reconnect does not send the same name again.
			this.pendingHostname = null;
		}
	}

	@Override
	public void onServiceConnected(ComponentName cn, IBinder binder) {
		this.fragment.service = AirPlayBinder.class.cast(binder).getService();

		if (this.pendingHostname != null) {
			sendHostname(this.pendingHostname);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		this.fragment.service = null;
	}
}
