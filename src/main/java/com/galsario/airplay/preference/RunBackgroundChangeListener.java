/*
 * Passes the new switch value to the fragment's connection; the cast needs a Boolean value, and
 * returning true lets the preference store it.
 */
package com.galsario.airplay.preference;

import android.preference.Preference;

class RunBackgroundChangeListener implements Preference.OnPreferenceChangeListener {
	final FragmentGeneral fragment;
	RunBackgroundChangeListener(FragmentGeneral fragment_) {this.fragment = fragment_;}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Running in the background uses the high latency setting.
		fragment.connection.applyRunBackground((Boolean)newValue);
		return true;
	}
}
