/*
 * Callbacks for video start, pause, rotation, resize, loading and stop.
 */
package com.galsario.airplay;

public interface VideoListener
{
    void onStart();
    void onPause(boolean paused);
    void onRotate(int rotation);
    void onResize(int width, int height);
    void onStop();
    void onLoading(boolean loading);
}
