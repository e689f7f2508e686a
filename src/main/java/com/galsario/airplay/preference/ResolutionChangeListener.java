package com.galsario.airplay.preference;

import android.preference.Preference;

class ResolutionChangeListener implements Preference.OnPreferenceChangeListener {
	final FragmentGeneral fragment;
	ResolutionChangeListener(FragmentGeneral fragment_) {this.fragment = fragment_;}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The list values are the resolution ids that AppPreferences.resolutionForMode maps.
		fragment.connection.applyResolution(Integer.parseInt((String)newValue));
		return true;
	}
}
