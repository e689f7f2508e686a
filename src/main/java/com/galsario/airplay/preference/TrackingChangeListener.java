/*
 * Accepts every change to the tracking checkbox so the preference saves it, and does nothing else.
 */
package com.galsario.airplay.preference;

import android.preference.Preference;

class TrackingChangeListener implements Preference.OnPreferenceChangeListener {
	final FragmentGeneral fragment;
	TrackingChangeListener(FragmentGeneral fragment_) { this.fragment = fragment_; }
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
