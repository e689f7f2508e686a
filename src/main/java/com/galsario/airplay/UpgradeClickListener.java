package com.galsario.airplay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's page in the store of its vendor build. The market link needs the store app;
 * without it the store's web page is opened.
 */
class UpgradeClickListener implements View.OnClickListener {

	final MainActivity activity;

	UpgradeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String packageName = activity.getPackageName();
		boolean amazon = AppContext.getVendor(activity) == DeviceVendor.AMAZON;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazon ? "amzn://apps/android?p=" + packageName
				: "market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(amazon ? "http://www.amazon.com/gp/mas/dl/android?p=" + packageName
					: "http://play.google.com/store/apps/details?id=" + packageName));
			activity.startActivity(intent);
		}
	}
}
