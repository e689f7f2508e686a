package com.galsario.airplay.rtc;

/**
 * Disposes the peer connection and its factory; the listener then gets onPeerConnectionClosed.
 */
class DisposeTask implements Runnable {

    final PeerConnectionClient client;

    DisposeTask(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.closePeerConnection();
    }
}
