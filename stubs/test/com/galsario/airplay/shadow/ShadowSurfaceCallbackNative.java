/*
 * Stand-in for the maker's native video renderer (libstairplay's surface hooks), which can't be
 * had here. A Robolectric shadow of SurfaceCallbackNative's natives: it keeps each tag's surface
 * and size, as the native side would before drawing into them.
 */
package com.galsario.airplay.shadow;

import android.view.Surface;

import com.galsario.airplay.player.SurfaceCallbackNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(SurfaceCallbackNative.class)
public class ShadowSurfaceCallbackNative {
    public static final Map<String, Surface> surfaces = new HashMap<>();
    public static final Map<String, int[]> sizes = new HashMap<>();

    @Resetter
    public static void reset() {
        surfaces.clear();
        sizes.clear();
    }

    @Implementation
    protected static void nativeSurfaceCreated(String tag, Surface surface) {
        surfaces.put(tag, surface);
    }

    @Implementation
    protected static void nativeSurfaceChanged(String tag, int width, int height) {
        sizes.put(tag, new int[] {width, height});
    }

    @Implementation
    protected static void nativeSurfaceDestroyed(String tag, Surface surface) {
        surfaces.remove(tag);
        sizes.remove(tag);
    }
}
