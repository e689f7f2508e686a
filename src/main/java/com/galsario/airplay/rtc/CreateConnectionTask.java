package com.galsario.airplay.rtc;

/**
 * Makes the peer connection once the factory exists; an error is reported when none comes of it.
 */
class CreateConnectionTask implements Runnable {

    final PeerConnectionClient client;

    CreateConnectionTask(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.createConstraints();
        client.createPeerConnectionNow();
        if (client.peerConnection == null) {
            client.reportError("Failed to create peer connection.");
        } else {
            client.connectionCreated = true;
        }
    }
}
