// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. This plain
// peer connection answers the offer it was given, reports one host candidate on 127.0.0.1 per
// media section, and reports ICE CONNECTED once both descriptions are set, its own candidates are
// out and a remote candidate was added. No socket is opened and no media flows. Callbacks run on
// the calling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState { CONNECTED, DISCONNECTED, FAILED }

    public enum TcpCandidatePolicy { DISABLED }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;

        /**
         * The ICE server list is ignored here, unlike the library's RTCConfiguration, which keeps
         * it in its iceServers field.
         */
        public RTCConfiguration(List iceServers) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState state);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private SessionDescription remote;
    private SessionDescription local;
    private boolean gathered;
    private int remoteCandidates;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
            sdpObserver.onSetFailure("Failed to set remote " + (sdp == null ? "null" : sdp.type) + " sdp");
            return;
        }
        remote = sdp;
        MediaStream stream = new MediaStream();
        for (String[] section : sections(sdp.description)) {
            if (section[0].startsWith("m=audio")) stream.audioTracks.add(new AudioTrack());
            if (section[0].startsWith("m=video")) stream.videoTracks.add(new VideoTrack());
        }
        // The remote stream is announced before onSetSuccess on the same thread, and it has one
        // track per audio or video section of the offer.
        observer.onAddStream(stream);
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || remote == null || remote.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answerFor(remote.description)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null || sdp.description == null) {
            sdpObserver.onSetFailure("Failed to set local sdp");
            return;
        }
        local = sdp;
        sdpObserver.onSetSuccess();
        // Gathering: one host candidate per media section of the local description.
        List<String[]> sections = sections(sdp.description);
        for (int i = 0; i < sections.size() && !closed; i++) {
            observer.onIceCandidate(new IceCandidate(midOf(sections.get(i)), i,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + i) + " typ host generation 0"));
        }
        gathered = true;
        checkConnected();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remote == null || candidate == null) {
            return false;
        }
        remoteCandidates++;
        checkConnected();
        return true;
    }

    public void close() {
        closed = true;
    }

    public void dispose() {
        close();
    }

    private void checkConnected() {
        // Reports CONNECTED at most once. It can be reached from setRemoteDescription,
        // setLocalDescription or addIceCandidate, whichever of them completes the conditions last.
        if (!connected && !closed && remote != null && local != null && gathered && remoteCandidates > 0) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** Splits an SDP into its media sections, each starting with its m= line. */
    static List<String[]> sections(String sdp) {
        List<String[]> result = new ArrayList<String[]>();
        List<String> current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                if (current != null) result.add(current.toArray(new String[0]));
                current = new ArrayList<String>();
            }
            if (current != null) current.add(line);
        }
        if (current != null) result.add(current.toArray(new String[0]));
        return result;
    }

    static String midOf(String[] section) {
        for (String line : section) {
            if (line.startsWith("a=mid:")) return line.substring(6);
        }
        return section[0].substring(2, section[0].indexOf(' '));
    }

    /**
     * The answer keeps the offer's sections, formats and codec lines, and receives what the
     * offer sends.
     */
    static String answerFor(String offer) {
        StringBuilder sb = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) break;
            if (line.startsWith("a=group:")) sb.append(line).append("\r\n");
        }
        for (String[] section : sections(offer)) {
            String[] parts = section[0].split(" ");
            sb.append(parts[0]).append(" 9");
            for (int i = 2; i < parts.length; i++) sb.append(' ').append(parts[i]);
            sb.append("\r\nc=IN IP4 0.0.0.0\r\n");
            String direction = "a=recvonly";
            String setup = "a=setup:active";
            for (String line : section) {
                if (line.startsWith("a=mid:") || line.startsWith("a=rtcp-mux") || line.startsWith("a=rtpmap:")
                        || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                    sb.append(line).append("\r\n");
                } else if (line.equals("a=recvonly") || line.equals("a=inactive")) {
                    direction = "a=inactive";
                } else if (line.equals("a=setup:active")) {
                    setup = "a=setup:passive";
                }
            }
            sb.append(direction).append("\r\n").append(setup).append("\r\n");
            // Fixed ICE credentials and no DTLS fingerprint line, unlike the library, which
            // generates random ICE credentials and adds its certificate's fingerprint to each
            // answer.
            sb.append("a=ice-ufrag:stnd\r\na=ice-pwd:standinstandinstandinst\r\n");
        }
        return sb.toString();
    }
}
