/*
 * Turns photo events from the service into MSG_PHOTO messages on the activity's handler, so the UI
 * work runs on the handler's thread. arg1 selects start, image data or stop.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

class PhotoEventListener implements PhotoListener {

    final SessionActivity activity;

    PhotoEventListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.handler.obtainMessage(SessionActivity.MSG_PHOTO,
                SessionActivity.ARG_START, 0).sendToTarget();
    }

    @Override
    public void onPhoto(Bitmap image) {
        // The bitmap travels as msg.obj, and SessionHandler shows it only if a photo start has
        // already been handled.
        activity.handler.obtainMessage(SessionActivity.MSG_PHOTO,
                SessionActivity.ARG_PHOTO_DATA, 0, image).sendToTarget();
    }

    @Override
    public void onStop() {
        activity.handler.obtainMessage(SessionActivity.MSG_PHOTO,
                SessionActivity.ARG_STOP, 0).sendToTarget();
    }
}
