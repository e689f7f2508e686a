/*
 * Applies one remote ICE candidate to the owner's peer connection client, or holds it in the
 * owner's pending queue while no client exists.
 */
package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;

// Add remote candidate.
class AddIceCandidateTask implements Runnable {

    final RtcAgent owner;
    final IceCandidate candidate;

    AddIceCandidateTask(RtcAgent owner, IceCandidate candidate) {
        this.owner = owner;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        // With no client yet, the candidate is kept only if a queue already exists, such as the
        // one SetRemoteSdpTask creates.
        if (owner.peerConnectionClient == null) {
            // Queue the candidate until the peer connection exists.
            if (RtcAgent.LOG.isWarnEnabled()) {
                RtcAgent.LOG.warn("Received ICE candidate for non-initilized peer connection.");
            }

            if (owner.pendingQueue != null) {
                owner.pendingQueue.add(candidate);
            }

        } else {
            // Once a client exists, the new candidate joins the queue so all buffered ones are
            // applied in arrival order, and then the queue is nulled so later candidates go
            // straight to the client.
            if (owner.pendingQueue != null) {
                owner.pendingQueue.add(candidate);
                for (IceCandidate item : owner.pendingQueue) {
                    owner.peerConnectionClient.addIceCandidate(item);
                }
                owner.pendingQueue.clear();
                owner.pendingQueue = null;

            } else {
                owner.peerConnectionClient.addIceCandidate(candidate);
            }

        }

    }
}
