/*
 * Receives a stream's video size and rotation, keyed by a string id.
 */
package com.galsario.airplay.player;

public interface TextureCallback {

    void setVideoSize(String id, int width, int height);

    void setRotation(String id, int rotation);
}
