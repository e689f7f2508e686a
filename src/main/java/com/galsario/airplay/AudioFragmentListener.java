/*
 * Receives audio callbacks from AirPlayService and reposts each one as a message to the fragment's
 * handler. The views are therefore touched only on the handler's thread, whichever thread the
 * service calls from. Start and stop callbacks are ignored.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

class AudioFragmentListener implements AudioListener {

	final AudioFragment fragment;

	AudioFragmentListener(AudioFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {}

	@Override
	public void onMetadata(int type, String value) {
		// Forward the metadata as handler messages. The title is sent as name; other types are dropped.
		switch (type) {
		case AirPlayService.METADATA_NAME:
			// obtainMessage takes a pooled Message holding the code and value, and sendToTarget
			// queues it on fragment.handler.
			this.fragment.handler.obtainMessage(AudioFragment.MSG_NAME, value).sendToTarget();
			break;

		case AirPlayService.METADATA_ARTIST:
			this.fragment.handler.obtainMessage(AudioFragment.MSG_ARTIST, value).sendToTarget();
			break;

		case AirPlayService.METADATA_ALBUM:
			this.fragment.handler.obtainMessage(AudioFragment.MSG_ALBUM, value).sendToTarget();
			break;
		}
	}

	@Override
	public void onCover(Bitmap bitmap) {
		// A null bitmap is forwarded as well; applyBlurredCover skips it.
		this.fragment.handler.obtainMessage(AudioFragment.MSG_COVER, bitmap).sendToTarget();
	}

	@Override
	public void onStop() {}
}
