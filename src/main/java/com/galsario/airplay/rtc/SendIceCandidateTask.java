/*
 * Forwards one local ICE candidate to the owner's signaling client if one is set; otherwise the
 * candidate is not sent.
 */
package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;

// Send local ICE candidate.
class SendIceCandidateTask implements Runnable {

    final RtcAgent owner;
    final IceCandidate candidate;

    SendIceCandidateTask(RtcAgent owner, IceCandidate candidate) {
        this.owner = owner;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        if (owner.signalingClient != null) {
            owner.signalingClient.onIceCandidate(candidate);
        }

    }
}
