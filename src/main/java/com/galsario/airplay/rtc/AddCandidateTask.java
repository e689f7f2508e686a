/*
 * Reads the client's peerConnection, ready and pendingCandidates fields when it runs, not when it
 * is created.
 */
package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;

/**
 * Adds a remote candidate, or buffers it until both descriptions are set.
 */
class AddCandidateTask implements Runnable {

    final PeerConnectionClient client;
    final IceCandidate candidate;

    AddCandidateTask(PeerConnectionClient client, IceCandidate candidate) {
        this.client = client;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        // With no connection, or with a client that is no longer ready, the candidate is dropped
        // rather than buffered.
        if (client.peerConnection != null && client.ready) {
            // A non-null list means buffering is still on; once the list is null, candidates go
            // straight to the connection.
            if (client.pendingCandidates != null) {
                client.pendingCandidates.add(candidate);
            } else {
                client.peerConnection.addIceCandidate(candidate);
            }
        }
    }
}
