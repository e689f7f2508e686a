// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. No frames
// flow in this stand-in, so a renderer draws nothing through the callbacks it is given.
package org.webrtc;

public class VideoRenderer {
    /** Where a track's frames would be drawn (see VideoRendererGui.create). */
    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
    }
}
