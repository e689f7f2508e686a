package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Peer connection events.
 */
public interface PeerConnectionEvents {

    /**
     * Signaling calls from start and stop through bye, credentials, candidates and descriptions.
     */
    void stop();

    void start(SessionConfig config);

    void sendBye(Integer toIndex);

    void onCredentials(String user, String password);

    void onIceCandidate(IceCandidate candidate);

    void onSessionDescription(SessionDescription sdp);

}
