/*
 * Main screen of the receiver: it binds to AirPlayService between onStart and onStop and holds the
 * state, audio, photo, video and mirror listeners that onStop detaches from the service. Those
 * callbacks reach the UI through handler, a MainHandler that drives the pager, the stop progress
 * dialog and the menu. The options menu opens the session screen, settings or a feedback mail, or
 * stops the service, and a rating prompt may appear on resume. orientation and ratingChecked
 * survive recreation through the saved instance state.
 */
package com.galsario.airplay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galsario.airplay.config.DebugConfig;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.preference.SettingsActivity;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {

	public final static String SESSION_TYPE_MESSAGE = "SESSION_TYPE_MESSAGE";
	/**
	 * Pager page indices; MainHandler switches between PAGE_MAIN and PAGE_AUDIO.
	 */
	final static int PAGE_MAIN = 0;
	final static int PAGE_AUDIO = 1;
	private final static int PAGE_VIDEO = 2;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	final static int DIALOG_PROGRESS = 100;
	private final static int DIALOG_RATING = 101;
	/**
	 * Message what codes sent by the callback objects and dispatched in MainHandler.handleMessage;
	 * any other value is logged as unsupported.
	 */
	final static int EVENT_NOOP = 1;
	final static int EVENT_RESET_PAGER = 2;
	final static int EVENT_AUDIO_PAGE = 3;
	final static int EVENT_SERVER_STATE = 4;

	final static StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
	/**
	 * Set while connected; onStop clears it, and a null value hides the Close and Session menu
	 * items.
	 */
	AirPlayService service = null;

	private MainServiceConnection serviceConnection = new MainServiceConnection(this);
	/**
	 * Read by MainHandler on STOPPED: when true the activity finishes once the service has
	 * stopped.
	 */
	boolean finishOnStop = true;
	boolean serviceBound = true;
	boolean pendingStart = true;

	/**
	 * Last orientation seen; it starts undefined, so the first configuration change with a known
	 * orientation refreshes the pager.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	private MainPagerAdapter pagerAdapter;
	private int selectedPage = -1;
	/**
	 * Limits the rating check to once per activity instance and is kept across recreation through
	 * the saved state.
	 */
	private boolean ratingChecked = false;
	StViewPager viewPager;

	/**
	 * Created during field initialisation, so the no-argument Handler constructor binds it to the
	 * looper of the thread building the activity, normally the main thread; the callback objects
	 * post to it to reach the UI.
	 */
	Handler handler = new MainHandler(this);

	StateListener serverStateListener = new ServerStateForwarder(this);

	private View.OnClickListener upgradeClickListener = new UpgradeClickListener(this);

	PhotoListener photoListener = new MainPhotoListener(this);

	VideoListener videoListener = new MainVideoListener(this);

	MirrorListener mirrorListener = new MirrorCallback(this);

	AudioListener audioListener = new AudioCallback(this);

	/**
	 * Builds a feedback mail intent for the given action with a timestamped subject and a body
	 * template, followed by app version, device and locale lines; an empty action throws
	 * IllegalArgumentException.
	 */
	private Intent createFeedbackIntent(String action) {
		if (TextUtils.isEmpty(action)) {
			throw new IllegalArgumentException("Must provide valid action");
		}
		String subject = String.format("[Mirroring360 Feedback] %1$s",
			new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()));
		StringBuffer contentBuffer = new StringBuffer()
			.append("Please help to describe the issue(s) or feature(s):\n").append("\n\n\n")
			.append("------------------------------------------------\n");
		// Placeholder kept when the package info cannot be read.
		String applicationInfo = "*e.g. Mirroring360 v*.*.*.*";
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			getPackageManager().getApplicationInfo(getPackageName(), 0);
			applicationInfo = String.format("Mirroring360 Receiver v%1$s r%2$s", pkgInfo.versionName,
				pkgInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		contentBuffer.append(String.format("[App Version]: %1$s\n", applicationInfo));
		contentBuffer.append(String.format("[Android Device]: %1$s\n",
			android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "/"
				+ android.os.Build.VERSION.RELEASE + " " + android.os.Build.PRODUCT + " ("
				+ android.os.Build.DEVICE + " - " + android.os.Build.HARDWARE + ")"));

		contentBuffer.append(String.format("[Locale]: %1$s-%2$s\n", Locale.getDefault().getLanguage(),
			Locale.getDefault().getCountry()));
		contentBuffer.append("------------------------------------------------\n");

		Intent intent = new Intent(action);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@receiver.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, contentBuffer.toString());
		// NO_HISTORY keeps the mail activity out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		return intent;
	}

	/**
	 * Used by MainHandler on server state changes; runOnUiThread runs the runnable at once on the
	 * UI thread and posts it otherwise.
	 */
	final void invalidateMenuOnUi() {
		runOnUiThread(new InvalidateMenuRunnable(this));
	}

	/**
	 * Reads the current intent: VIEW only logs, EDIT opens SettingsActivity, and any other action
	 * or a null intent does nothing. It is called from onCreate and again from onNewIntent after
	 * setIntent, so it always sees the latest intent.
	 */
	private void handleLaunchIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				if (LOG.isInfoEnabled()) {
					LOG.info("Launch VIEW mode");
				}
			} else if (Intent.ACTION_EDIT.equals(intent.getAction())) {
				if (LOG.isInfoEnabled()) {
					LOG.info("Launch CONFIG mode");
				}
				startActivity(new Intent(this, SettingsActivity.class));
			}
		}
	}

	/**
	 * Tries ACTION_SENDTO first; if starting it throws, for example when no app matches, it
	 * retries with ACTION_SEND through a chooser, and a second failure is only printed.
	 */
	private void sendFeedback() {
		try {
			startActivity(createFeedbackIntent(Intent.ACTION_SENDTO));
		} catch (Exception e) {
			try {
				startActivity(Intent.createChooser(createFeedbackIntent(Intent.ACTION_SEND),
					getString(R.string.contact_chooser_title)));
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Shows the rating dialog when this is not a dev build, the check has not run for this
	 * instance, rating is enabled and the session count reaches five times the remind-later
	 * factor; for example, factor 2 needs at least 10 sessions. ratingChecked is set either way,
	 * so later resumes skip the check, and the return value tells whether the dialog was shown.
	 */
	private boolean maybeShowRatingDialog() {
		boolean result = false;
		AppPreferences settings = new AppPreferences(this);
		if (!DebugConfig.isDevBuild() && !ratingChecked
				&& settings.isRatingEnabled()
				&& settings.getSessionCount() >= settings.getRatingLaterFactor() * 5) {
			showDialog(DIALOG_RATING);
			result = true;
		}
		ratingChecked = true;
		return result;
	}

	/**
	 * If SessionActivity is already running in the task, CLEAR_TOP with SINGLE_TOP clears the
	 * activities above it and delivers the intent through onNewIntent instead of recreating it.
	 * Called from the Session menu item and MirrorCallback.onStart.
	 */
	final void startSessionActivity() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Launch Session");
		}
		Intent intent = new Intent(MainActivity.this, SessionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			pagerAdapter.refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title + app icon on action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		setContentView(R.layout.activity_main);

		// Runs before the pager is set up, so an EDIT launch opens settings on top of this
		// activity.
		handleLaunchIntent();

		pagerAdapter = new MainPagerAdapter(this, getFragmentManager());
		viewPager = (StViewPager) findViewById(R.id.main_view_pager);
		viewPager.setAdapter(pagerAdapter);

		// add a cracked banner
		boolean licensed = AppContext.isLicensed(getApplicationContext());
		((TextView) MainActivity.this.findViewById(R.id.main_cracked_banner))
				.setVisibility(licensed ? View.GONE : View.VISIBLE);

		// add a upgrade banner
		TextView upgradeBanner = (TextView) findViewById(R.id.main_upgrade_banner);
		upgradeBanner.setVisibility(View.GONE);
		upgradeBanner.setOnClickListener(upgradeClickListener);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dg = null;
		switch (id) {
		// Indeterminate and not cancelable: it is shown on STOPPING and dismissed only by
		// MainHandler on STOPPED.
		case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			dg = progress;
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.progress));
			progress.setCancelable(false);
			break;

		case DIALOG_RATING:
		    // The defaults target the Play Store app with a web page fallback; the AMAZON vendor
		    // replaces the market name and both URIs.
		    String marketName = "Google Play";
		    String uriString = "market://details?id=" + getPackageName();
		    String fallbackRateUri = "http://play.google.com/store/apps/details?id="
		    			+ getPackageName();
		    switch(AppContext.getVendor(this))
		    {
		    case AMAZON:
				if ("com.galsario.m360.amz.free".equals(getPackageName())) {
					
				}
				marketName = "Amazon Appstore";
				uriString = "amzn://apps/android?p=" + getPackageName();
				fallbackRateUri = String
						.format("http://www.amazon.com/review/create-review/ref=cm_cr_dp_wr_but_right?ie=UTF8&nodeID=2350149011&asin=%s&store=mobile-apps",
								"YOUR_AMAZON_ASIN");
				break;
		    default:
		    	break;
		    }
			final Uri rateUri = Uri.parse(uriString);
			// A null fallback makes RateClickListener skip its retry.
			final Uri fallbackUri = TextUtils.isEmpty(fallbackRateUri) ? null : Uri.parse(fallbackRateUri);
			final AppPreferences settings = new AppPreferences(this);
			// Yes opens the store and disables future prompts, No only disables them, and Remind
			// later raises the factor the rating check multiplies.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.rating_title)
					.setMessage(getString(R.string.rating_message, marketName))
					.setPositiveButton(R.string.rating_yes,
							new RateClickListener(this, rateUri, fallbackUri, settings))
					.setNegativeButton(R.string.rating_no, new NoThanksClickListener(this, settings))
					.setNeutralButton(R.string.rating_remind_me_later,
							new RemindLaterClickListener(this, settings)).create();
			dg = dialog;
			break;
		default:
			break;
		}
		return dg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleLaunchIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_session:
			startSessionActivity();
			break;
		case R.id.menu_setting:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.menu_contact:
			sendFeedback();
			break;
		// Sends a stop only while the service runs; if it then reports STOPPING and STOPPED,
		// MainHandler shows the progress dialog and finishes the activity when finishOnStop is
		// set.
		case R.id.menu_close:
			if (service != null && service.isRunning()) {
				service.sendStopMessage();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Close is shown while bound. Session is shown only when photo, video or mirroring is ready.
		menu.findItem(R.id.menu_close).setVisible(service != null);
		menu.findItem(R.id.menu_session).setVisible(
				service != null && !DebugConfig.useStagingServer()
				&& (service.isPhotoReady() || service.isVideoReady() || service.isMirrorReady()));
		menu.findItem(R.id.menu_test).setVisible(!DebugConfig.useStagingServer());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys match those written in onSaveInstanceState; restoring ratingChecked stops a rotated
		// activity from prompting again.
		orientation = savedInstanceState.getInt("mOrientation");
		ratingChecked = savedInstanceState.getBoolean("mIsAlreadyCheckRating");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, but ratingChecked limits the prompt to at most once per activity
		// instance.
		maybeShowRatingDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mOrientation", orientation);
		outState.putBoolean("mIsAlreadyCheckRating", ratingChecked);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates AirPlayService if it is not running; the binding is released in
		// onStop.
		bindService(new Intent(this, AirPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaches every listener before dropping the reference so service callbacks stop reaching
		// a stopped activity, then rebuilds the menu so Close and Session hide.
		if (service != null) {
			service.removeStateListener(serverStateListener);
			service.removeAudioListener(audioListener);
			service.removePhotoListener(photoListener);
			service.removeVideoListener(videoListener);
			service.removeMirrorListener(mirrorListener);
			serviceConnection.clearListeners();
			service = null;
			invalidateOptionsMenu();
		}
		// Bound in every onStart, connected or not.
		unbindService(serviceConnection);
	}
}
