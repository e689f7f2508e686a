/*
 * Hands one local session description to the owner's signaling client, logging its type and the
 * given delay first.
 */
package com.galsario.airplay.rtc;

import org.webrtc.SessionDescription;

// Send Local description.
class SendSdpTask implements Runnable {

    final RtcAgent owner;
    final SessionDescription description;
    final long delayMs;

    SendSdpTask(RtcAgent owner, SessionDescription description, long delayMs) {
        this.owner = owner;
        this.description = description;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        // With no signaling client set, nothing is logged and nothing is sent.
        if (owner.signalingClient != null) {
            if (RtcAgent.LOG.isDebugEnabled()) {
                RtcAgent.LOG.debug("Sending " + description.type + ", delay=" + delayMs + "ms");
            }

            owner.signalingClient.onSessionDescription(description);
        }

    }
}
