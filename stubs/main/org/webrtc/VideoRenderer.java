// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. No frames
// flow in this stand-in, so a renderer only ties a track to the callbacks that would draw it.
package org.webrtc;

public class VideoRenderer {
    /** Where a track's frames would be drawn (see VideoRendererGui.create). */
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
