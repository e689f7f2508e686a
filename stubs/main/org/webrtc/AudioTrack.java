// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. A remote
// audio track only keeps its enabled flag; no sound plays.
package org.webrtc;

public class AudioTrack {
    boolean enabled = true;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
