/*
 * Starts the given intent from the fragment when the preference is clicked; returning true marks
 * the click as handled.
 */
package com.galsario.airplay.preference;

import android.content.Intent;
import android.preference.Preference;

class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
	final FragmentAbout fragment;
	final Intent intent;
	PrivacyPolicyClickListener(FragmentAbout fragment_, Intent intent_) {
		this.fragment = fragment_;
		this.intent = intent_;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		fragment.startActivity(intent);
		return true;
	}
}
