/*
 * Maps the compatible-mode checkbox to a render mode, with checked giving 0 and unchecked 1, and
 * forwards it through the connection.
 */
package com.galsario.airplay.preference;

import android.preference.Preference;

class CompatibleModeChangeListener implements Preference.OnPreferenceChangeListener {

	final FragmentGeneral fragment;

	CompatibleModeChangeListener(FragmentGeneral fragment_) {
		this.fragment = fragment_;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		fragment.connection.applyRenderMode((Boolean)newValue ? 0 : 1);
		
		// Returning true lets the preference save the new value.
		return true;
	}

}
