/*
 * Stores a changed device password through AppPreferences, then applies it to the fragment's
 * connection; returning true lets the preference keep the value.
 */
package com.galsario.airplay.preference;

import android.preference.Preference;

class DevicePasswordChangeListener implements Preference.OnPreferenceChangeListener {
	final FragmentGeneral fragment;
	DevicePasswordChangeListener(FragmentGeneral fragment_) {this.fragment = fragment_;}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		new AppPreferences(fragment.getActivity()).setDevicePassword((String)newValue);
		fragment.connection.applyDevicePassword((String)newValue);
		return true;
	}
}
