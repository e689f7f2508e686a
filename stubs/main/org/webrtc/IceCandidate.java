// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served, so this
// plain class keeps only the members the app calls.
package org.webrtc;

/** One ICE candidate line of a media section. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
