/*
 * A Runnable that carries one flag and, when run, applies it to the client's remote audio track,
 * doing nothing while that track is null.
 */
package com.galsario.airplay.rtc;

/**
 * Turns the remote audio track on or off.
 */
class SetAudioEnabledTask implements Runnable {

    final PeerConnectionClient client;
    final boolean enable;

    SetAudioEnabledTask(PeerConnectionClient client, boolean enable) {
        this.client = client;
        this.enable = enable;
    }

    @Override
    public void run() {
        if (client.remoteAudioTrack != null) {
            client.remoteAudioTrack.setEnabled(enable);
        }
    }
}
