/*
 * When the device name is edited, it updates the summary, saves the trimmed name, and forwards it
 * to the connection, which restarts a running service with it.
 */
package com.galsario.airplay.preference;

import android.preference.Preference;

import com.galsario.m360.belrenor.R;

class DeviceNameChangeListener implements Preference.OnPreferenceChangeListener {
	final FragmentGeneral fragment;
	DeviceNameChangeListener(FragmentGeneral fragment_) {this.fragment = fragment_;} 
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary(String.format(fragment.getResources()
				.getString(R.string.settings_device_name_summary), newValue));
		new AppPreferences(fragment.getActivity()).setDeviceName((String)newValue);
		fragment.connection.applyDeviceName((String)newValue);
		return true;
	}
}
