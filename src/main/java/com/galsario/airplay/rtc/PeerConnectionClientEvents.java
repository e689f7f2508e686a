package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Events of PeerConnectionClient, called on its executor.
 */
public interface PeerConnectionClientEvents {

    /**
     * The answer was created and set as the local description.
     */
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionError(String description);
}
