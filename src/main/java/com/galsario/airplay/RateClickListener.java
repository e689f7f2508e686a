/*
 * Handles the rating dialog's Yes button: it opens the store URI, retries with the fallback URI if
 * that start fails, and disables further rating prompts.
 */
package com.galsario.airplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galsario.airplay.preference.AppPreferences;

class RateClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final Uri rateUri;
	final Uri fallbackUri;
	final AppPreferences preferences;

	RateClickListener(MainActivity activity, Uri rateUri, Uri fallbackUri,
			AppPreferences preferences) {
		this.activity = activity;
		this.rateUri = rateUri;
		this.fallbackUri = fallbackUri;
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, rateUri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			activity.startActivity(goToMarket);
		} catch (Exception e) {
			// Any failure, such as no app for the store scheme, reuses the same intent with only
			// its data swapped; a null fallback ends the attempt.
			if (fallbackUri != null) {
				goToMarket.setData(fallbackUri);
				try {
					activity.startActivity(goToMarket);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
		// Runs whether or not either start succeeded.
		preferences.setRatingEnabled(false);
	}
}
