/*
 * Copies each queued message's payload into the audio page views on the handler's Looper thread,
 * and a cover message also rebuilds the blurred background.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.m360.belrenor.R;

/**
 * Applies metadata to the views on the handler's thread.
 */
class AudioHandler extends Handler {

	final AudioFragment fragment;

	AudioHandler(AudioFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj holds a Bitmap for MSG_COVER and a String for the other codes, which matches
		// what AudioFragmentListener sends. Unknown codes are ignored.
		switch (msg.what) {
		case AudioFragment.MSG_COVER:
			((ImageView) this.fragment.getView().findViewById(R.id.main_audio_cover)).setImageBitmap((Bitmap) msg.obj);
			// Runs after the ImageView update, so the sharp cover is shown even if the blur step
			// fails.
			this.fragment.applyBlurredCover((Bitmap) msg.obj);
			break;

		case AudioFragment.MSG_ARTIST:
			((TextView) this.fragment.getView().findViewById(R.id.main_audio_artist)).setText((String) msg.obj);
			break;

		case AudioFragment.MSG_NAME:
			((TextView) this.fragment.getView().findViewById(R.id.main_audio_name)).setText((String) msg.obj);
			break;

		case AudioFragment.MSG_ALBUM:
			((TextView) this.fragment.getView().findViewById(R.id.main_audio_album)).setText((String) msg.obj);
			break;
		}
	}
}
