/*
 * Builds the general settings screen and links it to the AirPlay service. onCreate loads the
 * preferences from XML. When a key has no saved value yet, it writes the AppPreferences default
 * into the widget. It attaches change listeners that send edits through one shared
 * AirPlayServiceConnection, then binds the service last. Binding finishes asynchronously, so edits
 * made before then are queued in the connection and replayed on connect. onDestroy clears the
 * service reference and unbinds.
 */
package com.galsario.airplay.preference;

import static com.galsario.airplay.preference.AppPreferences.COMPATIBLE_MODE_KEY;
import static com.galsario.airplay.preference.AppPreferences.DEVICE_NAME_KEY;
import static com.galsario.airplay.preference.AppPreferences.DEVICE_PASSWORD_KEY;
import static com.galsario.airplay.preference.AppPreferences.DEVICE_RESOLUTION_KEY;
import static com.galsario.airplay.preference.AppPreferences.KEEP_SCREEN_ON_KEY;
import static com.galsario.airplay.preference.AppPreferences.RUN_BACKGROUND_KEY;
import static com.galsario.airplay.preference.AppPreferences.TRACKING_KEY;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import androidx.annotation.Keep;
import com.galsario.airplay.AirPlayService;
import com.galsario.airplay.config.CpuArch;
import com.galsario.airplay.config.DeviceInfo;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

@Keep
public class FragmentGeneral extends PreferenceFragment {
	private static final StLogger logger = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

	/**
	 * This is set and cleared by the connection; null means not bound, and the apply methods then
	 * keep values pending.
	 */
	AirPlayService service = null;

	/**
	 * The same instance must go to both bindService and unbindService.
	 */
	AirPlayServiceConnection connection = new AirPlayServiceConnection(FragmentGeneral.this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.verbose("onCreate");
		addPreferencesFromResource(R.xml.preference_general);

		AppPreferences psrf = new AppPreferences(getActivity());

		// apply device name ASAP to notify the airplay service in the background
		EditTextPreference deviceNamePsrf = (EditTextPreference) getPreferenceScreen()
				.findPreference(DEVICE_NAME_KEY);
		deviceNamePsrf.setSummary(String.format(
				getResources().getString(R.string.settings_device_name_summary),
				psrf.getDeviceName()));
		deviceNamePsrf.setOnPreferenceChangeListener(new DeviceNameChangeListener(this));
		// Seeding only happens when nothing is stored, so a name the user has already saved is
		// never overwritten by the computed default.
		if (!deviceNamePsrf.getSharedPreferences().contains(DEVICE_NAME_KEY)) {
			deviceNamePsrf.setText(psrf.getDeviceName());
		} else {
			logger.verbose(DEVICE_NAME_KEY + " already existed");
		}

		// apply password ASAP to notify the airplay service in the background
		EditTextPreference devicePasswordPsrf = (EditTextPreference) getPreferenceScreen()
				.findPreference(DEVICE_PASSWORD_KEY);
		devicePasswordPsrf.setOnPreferenceChangeListener(new DevicePasswordChangeListener(this));

		// apply resolution ASAP to notify the airplay service in the background
		ListPreference resolutionPsrf = (ListPreference) getPreferenceScreen()
				.findPreference(DEVICE_RESOLUTION_KEY);
		resolutionPsrf.setOnPreferenceChangeListener(new ResolutionChangeListener(this));

		CheckBoxPreference trackingPsrf = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(TRACKING_KEY);
		trackingPsrf.setOnPreferenceChangeListener(new TrackingChangeListener(this));
		// Tracking defaults to true when seeded.
		if (!trackingPsrf.getSharedPreferences().contains(TRACKING_KEY)) {
			trackingPsrf.setChecked(psrf.isTracking());
		} else {
			logger.verbose("KEY_USR_TRACK already existed");
		}

		CheckBoxPreference bgPsrf = (CheckBoxPreference) getPreferenceScreen().findPreference(
				RUN_BACKGROUND_KEY);
		// apply run background ASAP to notify the airplay service in the background
		bgPsrf.setOnPreferenceChangeListener(new RunBackgroundChangeListener(this));
		if (!bgPsrf.getSharedPreferences().contains(RUN_BACKGROUND_KEY)) {
			bgPsrf.setChecked(psrf.isRunInBackground());
		} else {
			logger.verbose(RUN_BACKGROUND_KEY + " already existed");
		}

		CheckBoxPreference screenPsrf = (CheckBoxPreference) getPreferenceScreen().findPreference(
				KEEP_SCREEN_ON_KEY);
		// No listener is attached here; the value is only stored, for other code to read through
		// isKeepScreenOn.
		if (!screenPsrf.getSharedPreferences().contains(KEEP_SCREEN_ON_KEY)) {
			screenPsrf.setChecked(psrf.isKeepScreenOn());
		} else {
			logger.verbose(KEEP_SCREEN_ON_KEY + " already existed");
		}

		CheckBoxPreference compModePsrf = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(COMPATIBLE_MODE_KEY);
		// This is set from isCompatibleMode on every create, so on x86 the box shows checked
		// whatever is stored.
		compModePsrf.setChecked(psrf.isCompatibleMode());
		compModePsrf.setOnPreferenceChangeListener(new CompatibleModeChangeListener(this));

		// we only support compatible mode on SDK >= JB2 with ARM
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
				|| CpuArch.X86 == DeviceInfo.getCpuArch()) {
			// Removing the checkbox only hides it; the stored value is still read by
			// isCompatibleMode.
			getPreferenceScreen().removePreference(compModePsrf);
		}

		
		getActivity().getActionBar().setTitle(R.string.settings_header_preference);
		// BIND_AUTO_CREATE creates the service if needed. service stays null until
		// onServiceConnected runs.
		getActivity().bindService(new Intent(getActivity(), AirPlayService.class),
				connection, Activity.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding does not trigger onServiceDisconnected, so the reference is cleared here by
		// hand.
		if(service != null) {
			service = null;
		}
		try {
			getActivity().unbindService(connection);			
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
