/*
 * Records a remote session description on the owner. It then either asks the owner's handler to
 * set up a peer or connects the existing client with that description.
 */
package com.galsario.airplay.rtc;

import com.galsario.airplay.AirPlayService;

import java.util.LinkedList;

import org.webrtc.SessionDescription;

// Set remote description.
class SetRemoteSdpTask implements Runnable {

    final RtcAgent owner;
    final SessionDescription description;
    final int senderIndex;

    SetRemoteSdpTask(RtcAgent owner, SessionDescription description, int senderIndex) {
        this.owner = owner;
        this.description = description;
        this.senderIndex = senderIndex;
    }

    @Override
    public void run() {
        owner.remoteSdp = description;
        // The queue is created here so that candidates arriving afterwards are buffered by
        // AddIceCandidateTask until a client exists to take them.
        if (owner.pendingQueue == null) {
            owner.pendingQueue = new LinkedList<>();
        }

        if (owner.peerConnectionClient == null) {
            if (RtcAgent.LOG.isWarnEnabled()) {
                RtcAgent.LOG.warn("Received remote SDP for non-initilized peer connection.");
            }
            // Without a peer, the handler gets the sender's index instead of connecting.
            owner.handler.obtainMessage(AirPlayService.MSG_RTC, 1, senderIndex).sendToTarget();

        } else {
            // Passes the stored signaling parameters and render callbacks along with the new
            // description.
            RtcAgent.onConnectedInternal(owner, owner.signalingParams, owner.renderCallbacks, description);
        }

    }
}
