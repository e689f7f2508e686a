/*
 * Handles the quit dialog's cancel button; onClick does nothing, so the session and activity keep
 * running.
 */
package com.galsario.airplay;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnClickListener {
    final SessionActivity activity;

    QuitCancelListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
