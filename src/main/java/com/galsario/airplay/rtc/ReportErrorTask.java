package com.galsario.airplay.rtc;

/**
 * Tells the listener of the first error only; the client stays not ready until the next init.
 */
class ReportErrorTask implements Runnable {

    final PeerConnectionClient client;
    final String errorMessage;

    ReportErrorTask(PeerConnectionClient client, String errorMessage) {
        this.client = client;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (client.ready) {
            client.ready = false;
            client.listener.onPeerConnectionError(errorMessage);
        }
    }
}
