package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface PeerConnectionListener {

    void onErrorCode(int code);

    void onCandidates(CandidateBundle candidates);

    /**
     * The local description is delivered together with a version number.
     */
    void onLocalDescription(SessionDescription offer, int version);

    void onLocalCandidate(IceCandidate candidate);

    void onMessage(String msg);

    void onClosed();

}
