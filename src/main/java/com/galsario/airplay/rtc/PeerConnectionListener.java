package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface PeerConnectionListener {

    void onAuthenticated(int index);

    void onRegistered(CandidateBundle params);

    /**
     * The remote offer is delivered together with the sender's index.
     */
    void onRemoteDescription(SessionDescription offer, int fromIndex);

    void onRemoteIceCandidate(IceCandidate candidate);

    void onChannelError(String msg);

    void onClosed();

}
