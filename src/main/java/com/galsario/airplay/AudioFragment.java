/*
 * Shows the now-playing cover, title, artist and album of an audio stream from AirPlayService,
 * with a blurred and tinted copy of the cover as the page background. onCreate binds to the
 * service, and AudioServiceConnection then stores the service here and registers listener. The
 * listener turns each callback into a message for handler, and AudioHandler writes the payload
 * into the views on the handler's thread. onDestroy removes the listener and then unbinds.
 */
package com.galsario.airplay;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

public class AudioFragment extends Fragment {

	private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

	/**
	 * Message codes sent by AudioFragmentListener and switched on by AudioHandler.handleMessage,
	 * so each must stay distinct.
	 */
	static final int MSG_COVER = 1;
	static final int MSG_ARTIST = 2;
	static final int MSG_NAME = 3;
	static final int MSG_ALBUM = 4;

	/**
	 * Set by AudioServiceConnection when the bind completes and cleared on disconnect or destroy;
	 * it is null before the first connection.
	 */
	AirPlayService service;
	Handler handler;
	private ServiceConnection connection;
	AudioListener listener;

	public AudioFragment() {
		// AudioHandler calls the no-argument Handler constructor, so the handler is tied to the
		// Looper of the thread that constructs this fragment, and the view updates run there.
		this.handler = new AudioHandler(this);
		this.connection = new AudioServiceConnection(this);
		this.listener = new AudioFragmentListener(this);
	}

	@SuppressLint("NewApi")
	final void applyBlurredCover(Bitmap bitmap) {
		// The blur intrinsic needs API 17 (setBackground 16).
		if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				// Example: a 600x450 cover becomes 150x112, because each division is truncated by
				// the int cast. A side under 4 pixels gives 0, which Bitmap rejects with an
				// exception that the catch below logs.
				final float shrinkScale = 4f;

				// Shrink the bitmap before blurring it.
				Bitmap sbitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / shrinkScale),
						(int) (bitmap.getHeight() / shrinkScale), false);

				// Lighten and desaturate the bitmap.
				Bitmap coolbitmap = sbitmap.copy(sbitmap.getConfig(), true);

				Paint paint = new Paint();

				// ColorMatrix rows give the output R, G, B and A in turn, each with four input
				// weights and a constant that is added to the result.
				paint.setColorFilter(new ColorMatrixColorFilter(new float[] { //
						0.58516f, 0.36564f, 0.0492f, 0, 80f, //
						0.18516f, 0.76564f, 0.0492f, 0, 80f, //
						0.18516f, 0.36564f, 0.4492f, 0, 80f, //
						0, 0, 0, 0.8f, 0 }));

				// coolbitmap is a mutable copy, so this Canvas can draw the scaled source through
				// the filter onto it.
				Canvas coolcanvas = new Canvas(coolbitmap);
				coolcanvas.drawBitmap(sbitmap, 0, 0, paint);

				// Apply blur.
				RenderScript rs = RenderScript.create(getActivity());

				// The output allocation has the same type as the input, so copyTo can write the
				// blurred pixels back into coolbitmap in place.
				Allocation blurInput = Allocation.createFromBitmap(rs, coolbitmap);
				Allocation blurOutput = Allocation.createTyped(rs, blurInput.getType());

				// U8_4 is four unsigned bytes per pixel, which matches the layout of an ARGB_8888
				// bitmap.
				ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
				// 25 is the largest radius the blur intrinsic accepts.
				script.setRadius(25f);
				script.setInput(blurInput);
				script.forEach(blurOutput);
				blurOutput.copyTo(coolbitmap);
				// The native RenderScript objects are released only after the result has been
				// copied back into the bitmap.
				script.destroy();
				blurOutput.destroy();
				blurInput.destroy();
				rs.destroy();

				// Apply the blurred bitmap to the view background.
				if (coolbitmap != null) {
					// The blurred image replaces the background of the fragment's root view; the
					// ImageView keeps the sharp cover.
					View view = getView();
					view.setBackground(new BitmapDrawable(getResources(), coolbitmap));
				}
			} catch (Exception ex) {
				// Any failure leaves the background unchanged, and the cover set by AudioHandler
				// still shows.
				LOG.warn("Failed to load RenderScript ex:" + ex.toString());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// BIND_AUTO_CREATE starts the service if it is not running. The connection callback
		// arrives later, so service stays null until then.
		getActivity().bindService( //
				new Intent(getActivity(), AirPlayService.class), //
				this.connection, //
				Context.BIND_AUTO_CREATE//
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_audio, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The listener is removed before unbinding, so the service stops calling into this
		// fragment's handler.
		if (this.service != null) {
			this.service.removeAudioListener(this.listener);
			this.service = null;
		}

		// unbindService throws IllegalArgumentException when this connection is not bound; here
		// the exception is only printed.
		try {
			getActivity().unbindService(this.connection);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}
}
