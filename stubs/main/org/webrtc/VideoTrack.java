// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. No frames
// flow, so a remote video track takes the renderers it is given and draws nothing.
package org.webrtc;

public class VideoTrack {
    public synchronized void addRenderer(VideoRenderer renderer) {
    }
}
