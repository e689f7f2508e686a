package com.galsario.airplay.rtc;

import java.util.LinkedList;

import org.webrtc.SessionDescription;

// Set remote description.
class SetRemoteSdpTask implements Runnable {

    final RtcAgent owner;
    final SessionDescription description;
    final int sequence;

    SetRemoteSdpTask(RtcAgent owner, SessionDescription description, int sequence) {
        this.owner = owner;
        this.description = description;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        // The description is stored even when no peer exists yet.
        owner.remoteSdp = description;
        // Ensures that candidates arriving after this point are buffered, not dropped.
        if (owner.pendingQueue == null) {
            owner.pendingQueue = new LinkedList<>();
        }

        if (owner.peerFactory == null) {
            if (RtcAgent.LOG.isWarnEnabled()) {
                RtcAgent.LOG.warn("Received remote SDP for non-initilized peer connection.");
            }
            // Without a peer, the handler gets this task's sequence instead of connecting.
            owner.handler.obtainMessage(6, 1, sequence).sendToTarget();

        } else {
            RtcAgent.onConnectedInternal(owner, owner.signalingParams, owner.renderCallbacks, description);
        }

    }
}
