/*
 * Full-screen activity that shows an AirPlay session. It binds to AirPlayService in onStart and
 * unbinds in onStop. The connection registers three listeners that turn service events into
 * messages for SessionHandler, which updates the video, pause and photo views and the three
 * started flags kept here. The back key opens a quit dialog, and on newer platforms stopping the
 * activity also ends the session.
 */
package com.galsario.airplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galsario.airplay.player.DesktopTextureView;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.zoom.ZoomController;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

public class SessionActivity extends Activity {
	/* activate the system ui hide/show when window has focus */
	private static final boolean HIDE_SYSTEM_UI_ON_FOCUS = true;

	private static final int DIALOG_QUIT = 100;

	// UI event
	static final int MSG_MIRROR = 1;
	/**
	 * SessionHandler dispatches on these what values. MSG_VIDEO_SIZE comes from mirror resizes and
	 * MSG_VIDEO_RESIZE from video resizes, and both resize videoView the same way.
	 */
	static final int MSG_VIDEO_SIZE = 2;
	static final int MSG_VIDEO = 3;
	static final int MSG_VIDEO_RESIZE = 4;
	static final int MSG_PHOTO = 5;
	static final int MSG_DISCONNECT = 6;
	static final int MSG_LOADING = 7;

	/* UI event arguments */
	static final int ARG_START = 1;
	static final int ARG_STOP = 2;
	static final int ARG_PAUSE = 3;
	static final int ARG_PHOTO_DATA = 51;

	static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

	DesktopTextureView videoView;
	ImageView pausedView;
	ImageView photoView;
	/**
	 * AirPlayServiceConnection sets this when binding completes, and it is cleared in onStop or on
	 * disconnect. Callers check it for null before use.
	 */
	AirPlayService service = null;

	private ZoomController zoomController;

	private boolean forceQuitOnStop = false;

	/**
	 * SessionHandler reads and writes these flags, and a disconnect is scheduled only when all
	 * three are false. They are saved and restored across recreation.
	 */
	boolean mirrorStarted = false;
	boolean videoStarted = false;
	boolean photoStarted = false;

	/**
	 * The no-argument Handler constructor binds the handler to the looper of the thread that
	 * constructs the activity, normally the main thread, where view updates are allowed.
	 */
	Handler handler = new SessionHandler(this);

	private ServiceConnection serviceConnection = new AirPlayServiceConnection(this);

	MirrorListener mirrorListener = new SessionEventListener(this);

	VideoListener videoListener = new VideoEventListener(this);

	PhotoListener photoListener = new PhotoEventListener(this);

	private void hideSystemUi() {
	}

	@Override
	public void onBackPressed() {
		// Uses the managed dialog API. The first call makes the system call onCreateDialog with
		// DIALOG_QUIT, and the dialog is reused afterwards.
		showDialog(DIALOG_QUIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.verbose("SessionActivity::onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppPreferences prefs = new AppPreferences(getApplicationContext());
		prefs.incrementSessionCount();
		if (prefs.isKeepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			LOG.info("SessionActivity::onCreate ALLOW LOCK SCREEN");
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_session);

		zoomController = new ZoomController(true);
		videoView = (DesktopTextureView) findViewById(R.id.session_video);
		videoView.setZoomControl(zoomController);
		pausedView = (ImageView) findViewById(R.id.session_paused);
		pausedView.setVisibility(View.GONE);
		photoView = (ImageView) findViewById(R.id.session_photo);
		photoView.setBackgroundColor(Color.BLACK);

		// True only on API 18 or later with compatible mode off. For example, API 17 gives false
		// whatever the setting, and API 19 with compatible mode on also gives false.
		forceQuitOnStop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& !prefs.isCompatibleMode();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_QUIT:
				dialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setTitle(R.string.session_quit_title)
						.setMessage(String.format(getString(R.string.session_quit_message), "AirPlay"))
						.setPositiveButton(R.string.session_quit_ok, new QuitConfirmListener(this))
						.setNegativeButton(R.string.session_quit_cancel, new QuitCancelListener(this))
						.create();
				break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LOG.verbose("SessionActivity::onDestroy");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The keys must match those written in onSaveInstanceState; a missing key reads as false.
		mirrorStarted = savedInstanceState.getBoolean("mIsMirrorStart");
		videoStarted = savedInstanceState.getBoolean("mIsVideoStart");
		photoStarted = savedInstanceState.getBoolean("mIsPhotoStart");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("mIsMirrorStart", mirrorStarted);
		outState.putBoolean("mIsVideoStart", videoStarted);
		outState.putBoolean("mIsPhotoStart", photoStarted);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LOG.verbose("SessionActivity::onStart");

		hideSystemUi();

		// BIND_AUTO_CREATE starts the service if needed. The listeners are registered only later,
		// when onServiceConnected runs.
		bindService(new Intent(this, AirPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();

		LOG.verbose("SessionActivity::onStop");

		// When this flag is set, leaving the screen stops the session and finishes the activity
		// instead of letting it resume later.
		if (forceQuitOnStop) {
			LOG.info("Force quit session because MediaCodec do not support resume");
			if (service != null && service.isRunning()) {
				service.stopSessionImmediately("0");
			}
			finish();
		}

		// The listeners are removed before the reference is dropped, so events from the
		// still-running service no longer post to this activity's handler.
		if (service != null) {
			service.removeMirrorListener(mirrorListener);
			service.removeVideoListener(videoListener);
			service.removePhotoListener(photoListener);
			service = null;
		}

		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LOG.verbose("SessionActivity::onWindowFocusChanged hasFocus:" + hasFocus);

		if (hasFocus && HIDE_SYSTEM_UI_ON_FOCUS) {
			hideSystemUi();
		}
	}
}
