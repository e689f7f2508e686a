/*
 * The WebRTC callbacks read the client's fields directly. A failed ICE state and a stream with
 * more than one video track are both reported as errors through the client's reportError.
 */
package com.galsario.airplay.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoRenderer;

/**
 * Peer connection events: local candidates and ICE state go to the client's listener, the remote
 * stream's video is drawn with the client's renderer.
 */
class PeerConnectionObserver implements PeerConnection.Observer {

    final PeerConnectionClient client;

    PeerConnectionObserver(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        client.listener.onIceCandidate(candidate);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // The check avoids building the log string when debug logging is off.
        if (PeerConnectionClient.LOG.isDebugEnabled()) {
            PeerConnectionClient.LOG.debug("IceConnectionState: " + state);
        }
        // Any other state, such as checking, completed or closed, causes no call.
        if (state == PeerConnection.IceConnectionState.CONNECTED) {
            client.listener.onIceConnected();
        } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
            client.listener.onIceDisconnected();
        } else if (state == PeerConnection.IceConnectionState.FAILED) {
            client.reportError("ICE connection failed.");
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // A stream that arrives with no connection, or after the client has stopped being ready,
        // is ignored.
        if (client.peerConnection == null || !client.ready) {
            return;
        }
        // Only a stream with exactly one audio track sets remoteAudioTrack; with none or several,
        // the field stays unchanged.
        if (stream.audioTracks.size() == 1) {
            client.remoteAudioTrack = stream.audioTracks.get(0);
        }
        if (stream.videoTracks.size() == 1) {
            // Each added stream gets a new VideoRenderer that wraps the client's shared renderer.
            stream.videoTracks.get(0).addRenderer(new VideoRenderer(client.renderer));
        } else if (stream.videoTracks.size() > 1) {
            client.reportError("Weird-looking stream: " + stream);
        }
    }
}
