package com.galsario.airplay.rtc;

import org.webrtc.SessionDescription;

/**
 * Sets the remote offer, with the preferred codecs moved to the front of their m= lines.
 */
class SetRemoteDescriptionTask implements Runnable {

    final PeerConnectionClient client;
    final SessionDescription sdp;

    SetRemoteDescriptionTask(PeerConnectionClient client, SessionDescription sdp) {
        this.client = client;
        this.sdp = sdp;
    }

    @Override
    public void run() {
        if (client.peerConnection == null || !client.ready) {
            return;
        }
        if (PeerConnectionClient.LOG.isDebugEnabled()) {
            PeerConnectionClient.LOG.debug("Set remote SDP.");
        }
        client.peerConnection.setRemoteDescription(client.sdpObserver,
                new SessionDescription(sdp.type, preferCodecs(client, sdp.description)));
    }

    /**
     * Moves the client's preferred codecs to the front of their m= lines: iSAC for audio when
     * enabled, H264 for video when video and H264 are enabled. The answer gets the same order.
     */
    static String preferCodecs(PeerConnectionClient client, String sdpDescription) {
        if (client.isacEnabled) {
            sdpDescription = PeerConnectionClient.preferCodec(sdpDescription, PeerConnectionClient.CODEC_ISAC, true);
        }
        if (client.videoEnabled && client.h264Enabled) {
            sdpDescription = PeerConnectionClient.preferCodec(sdpDescription, PeerConnectionClient.CODEC_H264, false);
        }
        return sdpDescription;
    }
}
