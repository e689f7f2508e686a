package com.galsario.airplay.rtc;

/**
 * Stops the connection without disposing it: the client takes no more work until the next init.
 */
class RequestStopTask implements Runnable {

    final PeerConnectionClient client;

    RequestStopTask(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.ready = false;
        if (client.peerConnection != null) {
            client.peerConnection.close();
        }
    }
}
