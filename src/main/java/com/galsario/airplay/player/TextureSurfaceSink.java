/*
 * Receives the Surfaces that the renderer creates and their view sizes, keyed by id and index.
 */
package com.galsario.airplay.player;

import android.view.Surface;

public interface TextureSurfaceSink {

    void setSurfaceSize(String id, int index, int width, int height);

    void setSurface(String id, Surface surface);

    void removeSurface(String id, Surface surface);
}
