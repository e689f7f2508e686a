/*
 * Lets a decoder set the video size and rotation and place the drawn quad.
 */
package com.galsario.airplay.player;

public interface RendererControl {
    void setVideoSize(int width, int height);

    void setVideoRotate(int rotate);

    void setOffsetAndScale(float dx, float dy, float scale);

    void setSizeListener(VideoSizeListener listener);
}
