package com.galsario.airplay;

import android.graphics.Bitmap;

/**
 * Posts the metadata and the cover through the fragment's handler rather than touching views here.
 */
class AudioFragmentListener implements AudioListener {

	final AudioFragment fragment;

	AudioFragmentListener(AudioFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {}

	@Override
	public void onMetadata(int type, String value) {
		// Forward the metadata as handler messages: 2 artist, 3 name, 4 album.
		switch (type) {
		// Type 1 title is sent as name, 2 artist as artist, 3 album as album. Other types are dropped.
		case 1:
			this.fragment.handler.obtainMessage(3, value).sendToTarget();
			break;

		case 2:
			this.fragment.handler.obtainMessage(2, value).sendToTarget();
			break;

		case 3:
			this.fragment.handler.obtainMessage(4, value).sendToTarget();
			break;
		}
	}

	@Override
	public void onCover(Bitmap bitmap) {
		this.fragment.handler.obtainMessage(1, bitmap).sendToTarget();
	}

	@Override
	public void onStop() {}
}
