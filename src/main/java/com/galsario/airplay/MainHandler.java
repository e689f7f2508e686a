/*
 * Runs the UI side of callback events on its looper's thread. It resets the pager or opens the
 * audio page, and on service state changes it refreshes the menu, shows or dismisses the stop
 * progress dialog and may finish the activity.
 */
package com.galsario.airplay;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainActivity activity;
	private boolean audioPageShown = false;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainActivity.EVENT_RESET_PAGER:
			audioPageShown = false;
			activity.viewPager.setCurrentItem(MainActivity.PAGE_MAIN);
			// Paging stays off on the main page until audio content opens the audio page.
			activity.viewPager.setPagingEnabled(false);
			break;
		case MainActivity.EVENT_AUDIO_PAGE: // arg1 = cover art, arg2 = metadata
			// Switches to the audio page once per audio session. EVENT_RESET_PAGER clears the flag.
			if ((msg.arg1 > 0 || msg.arg2 > 0) && !audioPageShown) {
				audioPageShown = true;
				activity.viewPager.setPagingEnabled(true);
				activity.viewPager.setCurrentItem(MainActivity.PAGE_AUDIO);
			}
			break;
		case MainActivity.EVENT_NOOP:
			break;
		case MainActivity.EVENT_SERVER_STATE:
			ServiceState newState = (ServiceState) msg.obj;
			if (newState != null) {
				switch (newState) {
				case STARTING:
				case STARTED:
					activity.invalidateMenuOnUi();
					break;
				case STOPPING:
					activity.showDialog(MainActivity.DIALOG_PROGRESS);
					break;
				case STOPPED:
					// dismissDialog throws when the dialog was never shown, as when STOPPED
					// arrives without STOPPING, and that is ignored.
					try {
						activity.dismissDialog(MainActivity.DIALOG_PROGRESS);
					} catch (Exception e) {
						// do nothing
					}
					activity.invalidateMenuOnUi();
					if (activity.finishOnStop)
						activity.finish();
					break;
				default:
					break;
				}
			} else {
				if (activity.LOG.isDebugEnabled()) {
					activity.LOG.debug("UI event EVENT_SERVER_STATE arg invalid");
				}
			}
			break;
		default:
			activity.LOG.warn("Unsupported UI event " + msg.what);
			break;
		}
	}
}
