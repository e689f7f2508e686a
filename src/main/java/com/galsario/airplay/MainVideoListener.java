/*
 * Handles video-session callbacks from AirPlayService for MainActivity. onStart sets the started
 * flag and opens the session screen through startSessionActivity. Loading, pause and resize events
 * are only logged when verbose logging is on, and rotation is ignored. onStop logs the event and
 * clears the flag.
 */
package com.galsario.airplay;

class MainVideoListener implements VideoListener {

	final MainActivity activity;
	private boolean started;

	MainVideoListener(MainActivity activity) {
		this.activity = activity;
		this.started = false;
	}

	@Override
	public void onStart() {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onVideoStart");
		}

		this.started = true;
		this.activity.startSessionActivity();
	}

	@Override
	public void onLoading(boolean isLoading) {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onVideoLoading isLoading:" + isLoading);
		}
	}

	@Override
	public void onPause(boolean isPaused) {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onVideoPaused isPaused:" + isPaused);
		}
	}

	@Override
	public void onResize(int width, int height) {
		// The check avoids building the concatenated log string when verbose output is off.
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onVideoSizeChanged width:" + width + " height:" + height);
		}
	}

	@Override
	public void onRotate(int degrees) {}

	@Override
	public void onStop() {
		if (MainActivity.LOG.isVerboseEnabled()) {
			MainActivity.LOG.verbose("MainActivity::onVideoStop");
		}

		if (this.started) {
			this.started = false;
		}
	}
}
