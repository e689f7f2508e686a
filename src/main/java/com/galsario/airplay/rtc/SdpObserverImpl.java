package com.galsario.airplay.rtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * The answering side: once the remote offer is set the answer is created, its codecs preferred
 * like the offer's, and set as the local description; once that is set the listener gets it and
 * the buffered remote candidates are added.
 */
class SdpObserverImpl implements SdpObserver {

    final PeerConnectionClient client;

    SdpObserverImpl(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onCreateSuccess(SessionDescription origSdp) {
        if (client.localDescription != null) {
            client.reportError("Multiple SDP create.");
            return;
        }
        client.localDescription = new SessionDescription(origSdp.type,
                SetRemoteDescriptionTask.preferCodecs(client, origSdp.description));
        if (client.peerConnection != null && client.ready) {
            client.peerConnection.setLocalDescription(this, client.localDescription);
        }
    }

    @Override
    public void onSetSuccess() {
        if (client.peerConnection == null || !client.ready) {
            return;
        }
        if (client.localDescription == null) {
            // The remote offer is set: answer it.
            client.peerConnection.createAnswer(this, client.sdpConstraints);
        } else {
            // The answer is set.
            client.listener.onLocalDescription(client.localDescription);
            client.addPendingCandidates();
        }
    }

    @Override
    public void onCreateFailure(String error) {
        client.reportError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        client.reportError("setSDP error: " + error);
    }
}
