package com.galsario.airplay;

import android.graphics.Bitmap;

/**
 * Reports cover art and metadata arrival to MainHandler as event 3. Any nonzero arg there opens
 * the audio page.
 */
class AudioCallback implements AudioListener {
    final MainActivity activity;
    private boolean audioStarted;
    private boolean coverArtReceived;
    private boolean metaDataReceived;

	AudioCallback(MainActivity mainActivity) {
		activity = mainActivity;
		audioStarted = false;
		coverArtReceived = false;
		metaDataReceived = false;
	}

	@Override
	public void onStart() {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioStart");
		}
		activity.handler.sendEmptyMessage(1); // no-op event
		audioStarted = true;
		// Flags are reset on each start so arrivals from an earlier session are not counted.
		coverArtReceived = false;
		metaDataReceived = false;
	}

	@Override
	public void onMetadata(int numOfParams, String params) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioMetaData type:" + numOfParams
					+ " info:" + params);
		}
		metaDataReceived = true;
		// audio page event: arg1 = cover art, arg2 = metadata
		activity.handler.obtainMessage(3, coverArtReceived ? 1 : 0, 1)
				.sendToTarget();
	}

	@Override
	public void onCover(Bitmap bitmap) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioCoverArt");
		}
		coverArtReceived = true;
		activity.handler.obtainMessage(3, 1, metaDataReceived ? 1 : 0)
				.sendToTarget();
	}

	@Override
	public void onStop() {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioStop");
		}
		// Event 2 returns the pager to the main page and disables paging.
		activity.handler.sendEmptyMessage(2); // reset pager event
		if (audioStarted) {
			audioStarted = false;
		}
	}
}
