package com.galsario.airplay;

import android.graphics.Bitmap;

/**
 * Reports cover art and metadata arrival to MainHandler as EVENT_AUDIO_PAGE. Any nonzero arg there
 * opens the audio page.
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
		activity.handler.sendEmptyMessage(MainActivity.EVENT_NOOP);
		audioStarted = true;
		// Flags are reset on each start so arrivals from an earlier session are not counted.
		coverArtReceived = false;
		metaDataReceived = false;
	}

	@Override
	public void onMetadata(int type, String data) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioMetaData type:" + type
					+ " info:" + data);
		}
		metaDataReceived = true;
		// audio page event: arg1 = cover art, arg2 = metadata
		activity.handler.obtainMessage(MainActivity.EVENT_AUDIO_PAGE, coverArtReceived ? 1 : 0, 1)
				.sendToTarget();
	}

	@Override
	public void onCover(Bitmap bitmap) {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioCoverArt");
		}
		coverArtReceived = true;
		activity.handler.obtainMessage(MainActivity.EVENT_AUDIO_PAGE, 1, metaDataReceived ? 1 : 0)
				.sendToTarget();
	}

	@Override
	public void onStop() {
		if (activity.LOG.isVerboseEnabled()) {
			activity.LOG.verbose("MainActivity::onAudioStop");
		}
		// Returns the pager to the main page and disables paging.
		activity.handler.sendEmptyMessage(MainActivity.EVENT_RESET_PAGER);
		if (audioStarted) {
			audioStarted = false;
		}
	}
}
