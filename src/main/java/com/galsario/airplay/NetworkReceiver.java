package com.galsario.airplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the shown address when connectivity changes, while the fragment's view exists.
 */
class NetworkReceiver extends BroadcastReceiver {

	final InfoFragment fragment;

	NetworkReceiver(InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (this.fragment.getView() != null) {
			this.fragment.updateHostInfo();
		}
	}
}
