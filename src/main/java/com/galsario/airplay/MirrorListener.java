/*
 * Callbacks for screen-mirroring start, pause, rotation, resize and stop.
 */
package com.galsario.airplay;

public interface MirrorListener
{
    void onStart();
    void onPause(boolean isPaused);
    void onRotate(int rotation);
    void onResize(int width, int height);
    void onStop();
}
