/*
 * Stand-in for the maker's native stream source (libstairplay's decoder feed), which can't be had
 * here. A Robolectric shadow of SurfaceCallbackMediaCodec's natives: it keeps which streams are
 * open. No stream data reaches it, so a format read answers false (and the input thread ends)
 * and a buffer read answers end of stream.
 */
package com.galsario.airplay.shadow;

import com.galsario.airplay.player.SurfaceCallbackMediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

@Implements(SurfaceCallbackMediaCodec.class)
public class ShadowSurfaceCallbackMediaCodec {
    public static final Set<String> open = new HashSet<>();

    @Resetter
    public static void reset() {
        open.clear();
    }

    @Implementation
    protected void nativeOpen(String deviceId) {
        open.add(deviceId);
    }

    @Implementation
    protected void nativeClose(String deviceId) {
        open.remove(deviceId);
    }

    @Implementation
    protected boolean nativeReadFormat(String deviceId, SurfaceCallbackMediaCodec.VideoFormat format) {
        return false;
    }

    @Implementation
    protected long nativeReadBuffer(String deviceId, ByteBuffer buffer, SurfaceCallbackMediaCodec.VideoBufferInfo info) {
        return -1;
    }
}
