/*
 * Covers rules of the real-time session layer without a live peer. PeerConnectionClient's static
 * preferCodec and setCodecBitrate rewrite SDP. SignalingClient, fed messages by hand through
 * onMessage, gates what reaches a recording listener. AddIceCandidateTask buffers ICE candidates
 * on the RtcAgent singleton. Because the singletons keep state across tests, drain waits on their
 * executors, and resetAgent clears the agent's peer client and pending queue after each test.
 */
package com.galsario.airplay.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galsario.airplay.rtc.looper.LooperExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RtcRulesTest {

    /**
     * Codec names come only from the rtpmap lines, so payload 98 and VP9 have none. Only opus has
     * an fmtp line, which lets the bitrate test show both the add path and the extend path.
     */
    static final String SDP = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=fmtp:111 minptime=10\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n"
            + "a=rtpmap:96 VP8/90000\r\n"
            + "a=rtpmap:100 H264/90000\r\n";

    /** Waits (bounded) until every task queued on the executor before this call has run. */
    static void drain(LooperExecutor executor) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        // The ten-second bound turns a stuck executor into a failed assertion rather than a hung
        // test.
        assertTrue("executor did not drain", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void preferCodecMovesThePayloadTypeToTheFrontOfItsMediaLine() {
        // H264 is payload 100 in its rtpmap, so 100 moves to the front of the video list: 96 98
        // 100 becomes 100 96 98, and the audio line is left untouched.
        String video = PeerConnectionClient.preferCodec(SDP, "H264", false);
        assertTrue(video.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96 98\r\n"));
        assertTrue(video.contains("m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n"));

        // true selects the audio line, and ISAC is payload 103, so 111 103 becomes 103 111.
        String audio = PeerConnectionClient.preferCodec(SDP, "ISAC", true);
        assertTrue(audio.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111\r\n"));

        // No rtpmap for the codec, or no such media line: the SDP comes back as it was.
        assertSame(SDP, PeerConnectionClient.preferCodec(SDP, "VP9", false));
        // Cutting at m=video drops both the video line and the H264 rtpmap, and assertSame shows
        // the same string instance comes back, not an equal copy.
        String audioOnly = SDP.substring(0, SDP.indexOf("m=video"));
        assertSame(audioOnly, PeerConnectionClient.preferCodec(audioOnly, "H264", false));
    }

    @Test
    public void setCodecBitrateAddsTheRateToTheCodecsFmtpLine() {
        // Video gets its start rate in kbps, audio its average rate in bps.
        String start = PeerConnectionClient.setCodecBitrate("VP8", false, SDP, 1000);
        // VP8 is payload 96 and has no fmtp line, so a new one is inserted directly after its
        // rtpmap line.
        assertTrue(start.contains("a=rtpmap:96 VP8/90000\r\na=fmtp:96 x-google-start-bitrate=1000\r\n"));

        // An existing fmtp line of the codec is extended instead.
        String average = PeerConnectionClient.setCodecBitrate("opus", true, SDP, 32);
        // opus already has fmtp:111, so the rate is appended after a separator: 32 becomes
        // maxaveragebitrate=32000.
        assertTrue(average.contains("a=fmtp:111 minptime=10; maxaveragebitrate=32000\r\n"));
        // Equal line counts show that the audio path edits the existing fmtp line rather than
        // adding one.
        assertEquals(SDP.split("\r\n").length, average.split("\r\n").length);

        // VP9 has no rtpmap line, so the input comes back as the same instance.
        assertSame(SDP, PeerConnectionClient.setCodecBitrate("VP9", true, SDP, 1000));
    }

    /** Records what SignalingClient hands its listener. */
    static class Recorder implements PeerConnectionListener {
        /**
         * events keeps the callbacks in arrival order, so one equality check compares the whole
         * sequence.
         */
        final List<String> events = new ArrayList<>();
        CandidateBundle bundle;

        @Override public void onAuthenticated(int index) { events.add("auth " + index); }
        @Override public void onRegistered(CandidateBundle params) { bundle = params; events.add("registered"); }
        /**
         * offer.type is an enum and prints its name, which is why an offer shows up as OFFER.
         */
        @Override public void onRemoteDescription(SessionDescription offer, int fromIndex) { events.add(offer.type + " " + fromIndex); }
        @Override public void onRemoteIceCandidate(IceCandidate c) { events.add("candidate " + c.sdpMid + " " + c.sdpMLineIndex); }
        @Override public void onChannelError(String msg) { events.add("error"); }
        @Override public void onClosed() { events.add("closed"); }
    }

    static String forward(int from, String data) {
        // data is spliced in raw, so the caller must pass JSON text, not a quoted string.
        return "{\"id\":\"forward\",\"index\":" + from + ",\"data\":" + data + "}";
    }

    @Test
    public void signalingClientAcceptsForwardsOnlyWhenRegisteredAndFromTheAuthenticatedPeer() throws Exception {
        Recorder recorder = new Recorder();
        LooperExecutor engine = new LooperExecutor();
        SignalingClient client = new SignalingClient(recorder, engine);
        // A server that never answers: no socket event interferes with the messages fed below.
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The forwarded authenticate message must carry this password, 4321, to be accepted.
            SessionConfig config = new SessionConfig();
            config.deviceName = "Lounge";
            config.password = "4321";
            // The port is that of the silent server socket, which allows one pending connection
            // and never replies.
            config.wsUrl = "ws://127.0.0.1:" + silent.getLocalPort();
            client.start(config);

            String auth = "{\"type\":\"authenticate\",\"name\":\"phone\",\"value\":\"4321\"}";
            // This is sent before any getsession ack, so the client is not yet registered and
            // drops it.
            client.onMessage(forward(5, auth));
            assertTrue("forward before registration is dropped", recorder.events.isEmpty());

            // The getsession ack registers the client. Its iceServers list has three entries, but
            // the last has no url, so only two servers reach the bundle.
            client.onMessage("{\"id\":\"getsession\",\"ack\":{\"value\":\"s\",\"index\":2,\"iceServers\":["
                    + "{\"url\":\"stun:a\"},{\"url\":\"turn:b\",\"username\":\"u\",\"credential\":\"c\"},{\"username\":\"x\"}]}}");
            List<?> servers = recorder.bundle.iceServers;
            assertEquals(2, servers.size());
            // The turn entry keeps its username alongside its uri.
            assertEquals("turn:b", ((PeerConnection.IceServer) servers.get(1)).uri);
            assertEquals("u", ((PeerConnection.IceServer) servers.get(1)).username);

            // Peer 6 sends a wrong password, so it stays unauthenticated.
            client.onMessage(forward(6, "{\"type\":\"authenticate\",\"value\":\"bad\"}"));
            // Peer 5 now authenticates with 4321, after registration, and becomes the peer whose
            // forwards pass.
            client.onMessage(forward(5, auth));
            String offer = "{\"type\":\"offer\",\"sdp\":\"v=0\"}";
            String candidate = "{\"type\":\"candidate\",\"id\":\"video\",\"label\":1,\"candidate\":\"c\"}";
            // The offer, candidate and bye from 6 are all dropped, while the same three from 5
            // produce OFFER 5, candidate video 1 and closed.
            client.onMessage(forward(6, offer));
            client.onMessage(forward(6, candidate));
            client.onMessage(forward(6, "{\"type\":\"bye\"}"));
            client.onMessage(forward(5, offer));
            client.onMessage(forward(5, candidate));
            client.onMessage(forward(5, "{\"type\":\"bye\"}"));
            // The candidate's id becomes sdpMid and its label becomes sdpMLineIndex, giving video
            // 1.
            assertEquals(Arrays.asList("registered", "auth 5", "OFFER 5", "candidate video 1", "closed"), recorder.events);

            // Malformed messages switch to ERROR; only the first one reaches the listener.
            client.onMessage("{not json");
            // A second bad message, here an ack with no id, keeps the state at ERROR without a
            // second error callback.
            client.onMessage("{\"ack\":{}}");
            assertEquals(ConnectionState.ERROR, client.state);
            assertEquals(1, recorder.events.stream().filter("error"::equals).count());
        } finally {
            // stop runs in finally, so the client is stopped even when an assertion fails.
            client.stop();
        }
    }

    @Test
    public void addIceCandidateTaskBuffersUntilThePeerExistsThenPassesOnInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PeerConnectionClient pc = PeerConnectionClient.getInstance();
        pc.init(context, null, new CallSettings(true, "VP8", "opus", true), RtcAgent.getInstance());
        pc.createConnection(null, new ArrayList<>());
        // The connection is created through pc.executor, so draining makes sure it exists before
        // any candidate task runs.
        drain(pc.executor);

        RtcAgent agent = RtcAgent.getInstance();
        IceCandidate c1 = new IceCandidate("video", 0, "c1");
        IceCandidate c2 = new IceCandidate("video", 0, "c2");
        IceCandidate c3 = new IceCandidate("video", 0, "c3");
        IceCandidate c4 = new IceCandidate("video", 0, "c4");

        new AddIceCandidateTask(agent, c1).run();       // no peer, no buffer: dropped
        // A non-null pendingQueue is what turns on buffering while there is no peer.
        agent.pendingQueue = new LinkedList<>();
        new AddIceCandidateTask(agent, c2).run();       // no peer: buffered
        assertEquals(Arrays.asList(c2), agent.pendingQueue);

        // With a peer set, the next task flushes the buffer first and leaves pendingQueue null.
        agent.peerConnectionClient = pc;
        new AddIceCandidateTask(agent, c3).run();       // buffer first, then the new one
        assertNull(agent.pendingQueue);
        new AddIceCandidateTask(agent, c4).run();       // straight to the peer
        // Candidates reach pc through its executor, so the test drains before reading
        // pendingCandidates.
        drain(pc.executor);
        // No descriptions are set yet, so the peer connection client holds them, in order.
        assertEquals(Arrays.asList(c2, c3, c4), pc.pendingCandidates);
        // The test disposes of the client and drains again, so teardown finishes before resetAgent
        // runs.
        pc.dispose();
        drain(pc.executor);
    }

    @After
    public void resetAgent() throws Exception {
        RtcAgent agent = RtcAgent.getInstance();
        // The agent's executor is drained first, so no queued task touches the fields being
        // cleared on this singleton, which every test shares.
        drain(agent.executor);
        agent.peerConnectionClient = null;
        agent.pendingQueue = null;
    }
}
