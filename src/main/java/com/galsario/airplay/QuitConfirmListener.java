/*
 * Handles the quit dialog's confirm button by stopping the running AirPlay session and finishing
 * the activity.
 */
package com.galsario.airplay;

import android.content.DialogInterface;

class QuitConfirmListener implements DialogInterface.OnClickListener {
    final SessionActivity activity;

    QuitConfirmListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (SessionActivity.LOG.isVerboseEnabled()) {
            SessionActivity.LOG.verbose("SessionActivity::onClick user request quit");
        }

        // The null check covers clicks that arrive before the service is bound or after onStop has
        // cleared it. finish runs either way.
        if (activity.service != null && activity.service.isRunning()) {
            activity.service.stopSessionImmediately("0");
        }
        activity.finish();
    }
}
