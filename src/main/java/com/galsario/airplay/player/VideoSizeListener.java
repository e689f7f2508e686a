/*
 * Notified by the renderer of the video size as passed in and of GL surface size changes.
 */
package com.galsario.airplay.player;

public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);

    void onSurfaceSizeChanged(int width, int height);
}
