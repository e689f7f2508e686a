/*
 * Reacts to mirroring callbacks by opening the session screen on start; resize and pause are only
 * logged, rotation is ignored, and stop clears the mirroring flag.
 */
package com.galsario.airplay;

class MirrorCallback implements MirrorListener {
    final MainActivity activity;
    private boolean mirroring;

	MirrorCallback(MainActivity activity) {
		this.activity = activity;
		mirroring = false;
	}

	@Override
	public void onStart() {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onMirrorStart");
		}
		mirroring = true;

		// Opens the session screen directly, without going through the activity's handler.
		activity.startSessionActivity();
	}

	@Override
	public void onRotate(int degree) {
	    // do nothing
	}

	@Override
	public void onResize(int width, int height) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onMirrorSizeChanged width:" + width
					+ " height:" + height);
		}
	}

	@Override
	public void onPause(boolean isPaused) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onMirrorPaused isPaused:" + isPaused);
		}
	}
	@Override
	public void onStop() {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onMirrorStop");
		}
		if (mirroring) {
			mirroring = false;
		}
	}
	
}
