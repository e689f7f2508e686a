/*
 * Handles Remind later by calling incrementRatingLaterFactor; MainActivity multiplies that factor
 * by 5 to get the session count needed before the next prompt.
 */
package com.galsario.airplay;

import android.content.DialogInterface;

import com.galsario.airplay.preference.AppPreferences;

class RemindLaterClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
    final AppPreferences preferences;

    RemindLaterClickListener(MainActivity activity, AppPreferences preferences) {
        this.activity = activity;
		this.preferences = preferences;
    }

	@Override
    public void onClick(DialogInterface dialog, int which) {
        preferences.incrementRatingLaterFactor();
    }
}
