package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Peer connection events.
 */
public interface PeerConnectionEvents {

    /**
     * Signaling callbacks from start through config, role, credentials, candidates and
     * descriptions.
     */
    void onStarted();

    void onConfigReceived(SessionConfig config);

    void onRoleChanged(Integer role);

    void onCredentials(String user, String password);

    void onIceCandidate(IceCandidate candidate);

    void onSessionDescription(SessionDescription sdp);

}
