/*
 * Rebuilds the activity's options menu when run; MainActivity posts it through runOnUiThread.
 */
package com.galsario.airplay;

class InvalidateMenuRunnable implements Runnable {
    final MainActivity activity;

    InvalidateMenuRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.invalidateOptionsMenu();
    }
}
