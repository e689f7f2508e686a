/*
 * Handles photo-session callbacks from AirPlayService for MainActivity. A start sets the started
 * flag and opens the session screen through startSessionActivity. Photo events are only logged,
 * and a stop logs and clears the flag.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

class MainPhotoListener implements PhotoListener {

	final MainActivity activity;
	private boolean started;

	MainPhotoListener(MainActivity activity) {
		this.activity = activity;
		this.started = false;
	}

	@Override
	public void onStart() {
		// The verbose check skips logging when verbose output is off.
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onPhotoStart");
		}

		this.started = true;
		this.activity.startSessionActivity();
	}

	@Override
	public void onPhoto(Bitmap bitmap) {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onPhotoPlay bitmap:" + bitmap);
		}
	}

	@Override
	public void onStop() {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onPhotoStop");
		}

		if (this.started) {
			this.started = false;
		}
	}
}
