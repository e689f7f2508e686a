/*
 * Turns mirroring events from the service into MSG_MIRROR and MSG_VIDEO_SIZE messages on the
 * activity's handler, so the view changes run on the handler's thread.
 */
package com.galsario.airplay;

class SessionEventListener implements MirrorListener {
    final SessionActivity activity;

    SessionEventListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.handler.obtainMessage(SessionActivity.MSG_MIRROR, SessionActivity.ARG_START, 0).sendToTarget();
    }

    @Override
    public void onRotate(int degree) {
    }

    @Override
    public void onResize(int width, int height) {
        // Width goes in arg1 and height in arg2, and SessionHandler passes them to
        // videoView.resize.
        activity.handler.obtainMessage(SessionActivity.MSG_VIDEO_SIZE, width, height).sendToTarget();
    }

    @Override
    public void onPause(boolean paused) {
        activity.handler.obtainMessage(SessionActivity.MSG_MIRROR, SessionActivity.ARG_PAUSE, 0).sendToTarget();
    }

    @Override
    public void onStop() {
        activity.handler.obtainMessage(SessionActivity.MSG_MIRROR, SessionActivity.ARG_STOP, 0).sendToTarget();
    }
}
