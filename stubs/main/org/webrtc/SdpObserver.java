// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served, so this
// plain interface keeps only the members the app calls.
package org.webrtc;

/** Results of createAnswer (create) and of setLocal/RemoteDescription (set). */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
