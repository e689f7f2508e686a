/*
 * Runs on the activity's handler thread and applies the session events posted by the three
 * listeners to SessionActivity's views and started flags. A start event cancels any pending
 * MSG_DISCONNECT. A stop event hides its view and, when none of mirror, video or photo is still
 * started, schedules MSG_DISCONNECT one second later; that message finishes the activity. A start
 * arriving within that second keeps the screen open.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class SessionHandler extends Handler {

    final SessionActivity activity;

    SessionHandler(SessionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SessionActivity.MSG_MIRROR:
                switch (msg.arg1) {
                    case SessionActivity.ARG_START:
                        // Cancels a disconnect scheduled by an earlier stop, so switching from one
                        // media type to another does not close the screen.
                        removeMessages(SessionActivity.MSG_DISCONNECT);
                        activity.mirrorStarted = true;
                        activity.videoView.setVisibility(View.VISIBLE);
                        break;
                    case SessionActivity.ARG_STOP:
                        activity.mirrorStarted = false;
                        // Mirror and video share videoView, so the view stays visible while video
                        // is still started.
                        if (!activity.videoStarted) {
                            activity.videoView.setVisibility(View.GONE);
                        }
                        // Example: if mirror stops at time t while photo is still started, nothing
                        // is scheduled. If video and photo are both stopped, MSG_DISCONNECT fires
                        // at t plus 1000 ms unless a start message removes it first.
                        if (!activity.videoStarted && !activity.photoStarted) {
                            activity.handler.sendEmptyMessageDelayed(SessionActivity.MSG_DISCONNECT,
                                    1000);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case SessionActivity.MSG_VIDEO_SIZE:
                // Both size messages resize the same view, with arg1 as width and arg2 as height.
                activity.videoView.resize(msg.arg1, msg.arg2);
                break;
            case SessionActivity.MSG_VIDEO:
                switch (msg.arg1) {
                    case SessionActivity.ARG_START:
                        removeMessages(SessionActivity.MSG_DISCONNECT);
                        activity.videoView.setVisibility(View.VISIBLE);
                        activity.pausedView.setVisibility(View.GONE);
                        activity.videoStarted = true;
                        break;
                    case SessionActivity.ARG_STOP:
                        if (!activity.mirrorStarted) {
                            activity.videoView.setVisibility(View.GONE);
                        }
                        activity.pausedView.setVisibility(View.GONE);
                        activity.videoStarted = false;
                        if (!activity.photoStarted && !activity.mirrorStarted) {
                            activity.handler.sendEmptyMessageDelayed(
                                    SessionActivity.MSG_DISCONNECT, 1000);
                        }
                        break;
                    case SessionActivity.ARG_PAUSE:
                        // arg2 is 1 for paused and 0 otherwise. The paused image shows only while
                        // video is started, so a pause arriving after a stop leaves it hidden.
                        boolean paused = msg.arg2 == 1;
                        if (activity.videoStarted && paused) {
                            activity.pausedView.setVisibility(View.VISIBLE);
                        } else {
                            activity.pausedView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case SessionActivity.MSG_VIDEO_RESIZE:
                activity.videoView.resize(msg.arg1, msg.arg2);
                break;
            case SessionActivity.MSG_PHOTO:
                switch (msg.arg1) {
                    case SessionActivity.ARG_START:
                        removeMessages(SessionActivity.MSG_DISCONNECT);
                        activity.photoView.setVisibility(View.VISIBLE);
                        activity.photoStarted = true;
                        break;
                    case SessionActivity.ARG_STOP:
                        activity.photoView.setVisibility(View.GONE);
                        activity.photoStarted = false;
                        if (!activity.videoStarted && !activity.mirrorStarted) {
                            activity.handler.sendEmptyMessageDelayed(
                                    SessionActivity.MSG_DISCONNECT, 1000);
                        }
                        break;
                    case SessionActivity.ARG_PHOTO_DATA:
                        // Image data that arrives before the photo start message is dropped with a
                        // warning rather than shown on a hidden view.
                        if (activity.photoStarted) {
                            Bitmap image = (Bitmap) msg.obj;
                            activity.photoView.setImageBitmap(image);
                        } else {
                            SessionActivity.LOG.warn(
                                    "SessionActivity::handleMessage photo not started yet");
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The delayed posts above send this message, and any start handled before it fires
            // removes it.
            case SessionActivity.MSG_DISCONNECT:
                SessionActivity.LOG.info("Session disconnected");
                activity.finish();
                break;

            case SessionActivity.MSG_LOADING:
                if (msg.arg1 == 1) {
                }
                break;
            default:
                // Unknown what values are logged and ignored.
                SessionActivity.LOG.warn("Unsupported UI event " + msg.what);
                break;
        }
    }
}
