/*
 * Forwards each surface event to a static native method keyed by the tag. Creation, size change
 * and destruction map one to one, and setSurfaceSize drops the format argument. The instance
 * fields are set by the constructors, but these methods never read them, so every instance behaves
 * the same.
 */
package com.galsario.airplay.player;

import androidx.annotation.Keep;

import android.view.Surface;

import com.galsario.remote.utils.StLogger;

@Keep
public class SurfaceCallbackNative implements TextureSurfaceSink {
    private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    private String deviceId;
    private String name;
    private RendererControl sink;
    private TextureCallback source;

    public SurfaceCallbackNative(RendererControl sink) {
        this.sink = sink;
    }

    public SurfaceCallbackNative(String deviceId, TextureCallback source) {
        this.deviceId = deviceId;
        this.source = source;
    }

    @Override
    public void setSurfaceSize(String tag, int format, int width, int height) {
        nativeSurfaceChanged(tag, width, height);
    }

    @Override
    public void setSurface(String tag, Surface surface) {
        nativeSurfaceCreated(tag, surface);
    }

    @Override
    public void removeSurface(String tag, Surface surface) {
        nativeSurfaceDestroyed(tag, surface);
    }

    private static native void nativeSurfaceCreated(String tag, Surface surface);

    private static native void nativeSurfaceChanged(String tag, int width, int height);

    private static native void nativeSurfaceDestroyed(String tag, Surface surface);
}
