/*
 * Handles the rating dialog's No button by turning rating off, which makes MainActivity's rating
 * check fail from then on.
 */
package com.galsario.airplay;

import android.content.DialogInterface;

import com.galsario.airplay.preference.AppPreferences;

class NoThanksClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final AppPreferences preferences;

	NoThanksClickListener(MainActivity activity, AppPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.setRatingEnabled(false);
	}
}
