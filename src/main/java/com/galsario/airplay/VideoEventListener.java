/*
 * Turns video playback events from the service into MSG_VIDEO, MSG_VIDEO_RESIZE and MSG_LOADING
 * messages on the activity's handler, so the view updates run on the handler's thread.
 */
package com.galsario.airplay;

class VideoEventListener implements VideoListener {
    final SessionActivity activity;

    VideoEventListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.handler.obtainMessage(SessionActivity.MSG_VIDEO, SessionActivity.ARG_START, 0).sendToTarget();
    }

    @Override
    public void onRotate(int degree) {
    }

    @Override
    public void onResize(int width, int height) {
        activity.handler.obtainMessage(SessionActivity.MSG_VIDEO_RESIZE, width, height).sendToTarget();
    }

    @Override
    public void onPause(boolean paused) {
        // The paused flag travels in arg2 as 1 or 0, and SessionHandler reads it back to show or
        // hide the paused image.
        activity.handler.obtainMessage(SessionActivity.MSG_VIDEO, SessionActivity.ARG_PAUSE, paused ? 1 : 0).sendToTarget();
    }

    @Override
    public void onStop() {
        activity.handler.obtainMessage(SessionActivity.MSG_VIDEO, SessionActivity.ARG_STOP, 0).sendToTarget();
    }

    @Override
    public void onLoading(boolean loading) {
        if (SessionActivity.LOG.isVerboseEnabled()) {
            SessionActivity.LOG.verbose("SessionActivity::onVideoLoading isLoading:"
                    + loading);
        }
        // arg1 is 1 while loading and 0 otherwise.
        activity.handler.obtainMessage(SessionActivity.MSG_LOADING, loading ? 1 : 0, 0).sendToTarget();
    }
}
