package com.galsario.airplay.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;


import com.galsario.airplay.AirPlayService;
import com.galsario.airplay.AppHost;
import com.galsario.airplay.RtcListener;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.shadow.ShadowAirPlay;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.webrtc.PeerConnection;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The RTC receiver, from the service's start, with the signalling stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RtcSessionTest {

    /**
     * Device password written in setup; sender(true) authenticates with it and expects code 200.
     */
    static final String PASSWORD = "4321";
    /**
     * Has one bundled, sendonly video section with payload types 96 and 100; openSession checks
     * that the answer keeps this m= line unchanged.
     */
    static final String OFFER = "v=0\r\no=- 42 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE video\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 100\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=sendonly\r\na=rtcp-mux\r\n"
            + "a=rtpmap:96 VP8/90000\r\na=rtpmap:100 H264/90000\r\n";

    private Application app;
    /**
     * Every Sender made by sender() is recorded here so that stopReceiver can close each one.
     */
    private final List<Sender> senders = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks as the strings "update" and "stopped <reason>"; tests look for exact
     * entries such as "stopped Remote end hung up".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private LoopbackSignalingServer server;
    private AirPlayService service;
    /**
     * Saved in setup and restored in teardown, because the crash-dialog test replaces the default
     * handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Index the server gave to the receiver's getsession; senders address their forwards to it and
     * check that replies come from it.
     */
    private int rx;

    /** A screen-share sender: a plain WebSocket client registered with the signalling server. */
    static class Sender extends org.java_websocket.client.WebSocketClient {
        /**
         * Each message from the server, parsed on the client's thread and handed to the test
         * thread through this blocking queue; text that is not JSON throws on the client thread
         * instead.
         */
        final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
        int index;

        Sender(String url) {
            super(URI.create(url));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        @Override
        public void onMessage(String message) {
            try {
                inbox.add(new JSONObject(message));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The data argument is inserted as raw JSON, not quoted, because the server reads it back
         * with getJSONObject("data").
         */
        void forward(int to, String data) {
            send("{\"id\":\"forward\",\"type\":\"webrtc/0.1\",\"index\":" + index + ",\"toIndex\":" + to
                    + ",\"data\":" + data + "}");
        }

        /** The data of the next forward of this type (bounded wait; the main looper keeps running). */
        JSONObject next(String type, int from) throws Exception {
            // Messages that are not a forward of the wanted type are dropped. For example, a
            // candidate that arrives while waiting for "answer" is lost to any later
            // next("candidate").
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                JSONObject msg = inbox.poll(20, TimeUnit.MILLISECONDS);
                if (msg != null && "forward".equals(msg.getString("id"))
                        && type.equals(msg.getJSONObject("data").optString("type"))) {
                    // A matching forward that comes from an index other than from fails the test
                    // instead of being skipped.
                    assertEquals(from, msg.getInt("index"));
                    return msg.getJSONObject("data");
                }
                // Idling lets receiver work posted to the main thread run, so that it can send the
                // reply being waited for.
                shadowOf(Looper.getMainLooper()).idle();
            }
            fail("no " + type + " forwarded");
            // Never reached, because fail throws.
            return null;
        }
    }

    static String auth(String value) {
        return "{\"type\":\"authenticate\",\"name\":\"phone\",\"value\":\"" + value + "\"}";
    }

    /**
     * Checks the condition before each idle, so a condition that already holds returns at once;
     * otherwise it idles the main looper and sleeps 20 ms per round.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void startReceiver() throws Exception {
        app = RuntimeEnvironment.getApplication();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Started first so that its ephemeral port is known when the API address is written.
        server = new LoopbackSignalingServer().begin();
        AppPreferences prefs = new AppPreferences(app);
        prefs.setApiAddress(server.url());
        prefs.setDeviceName("Lounge");
        prefs.setDevicePassword(PASSWORD);
        // The agent is a shared singleton, so the params are cleared; the registration test then
        // waits for params from this test's server, not left over from an earlier test.
        RtcAgent.getInstance().signalingParams = null;

        prefs.setFirstRun(false);
        service = AppHost.service().get();
        // Registered before launch so that no update or stop event is missed.
        service.addRtcListener(new RtcListener() {
            @Override public void onUpdate() { events.add("update"); }
            @Override public void onStopped(String reason) { events.add("stopped " + reason); }
        });
        // The main screen binds the service and starts the receiver.
        AppHost.launch();
        // registrations is filled in order by the server's getsession handling; waiting up to 10
        // seconds here lets each test start with a registered receiver.
        Integer index = server.registrations.poll(10, TimeUnit.SECONDS);
        assertNotNull("receiver did not register", index);
        rx = index;
    }

    @After
    public void stopReceiver() throws Exception {
        // Restored first, so the handler is back even if a later teardown step fails.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        service.sendStopMessage();
        // Waiting until the client is gone keeps this receiver from talking to the next test's
        // server.
        await(() -> RtcAgent.getInstance().signalingClient == null);
        for (Sender sender : senders) sender.closeBlocking();
        server.end();
    }

    Sender sender(boolean authenticated) throws Exception {
        Sender sender = new Sender(server.url());
        senders.add(sender);
        assertTrue(sender.connectBlocking(10, TimeUnit.SECONDS));
        sender.send("{\"id\":\"getsession\",\"type\":\"webrtc/0.1\",\"req\":{\"name\":\"phone\"}}");
        // Takes the first message as the ack. If none comes within 10 seconds, poll gives null and
        // the call on it throws, which fails the test.
        sender.index = sender.inbox.poll(10, TimeUnit.SECONDS).getJSONObject("ack").getInt("index");
        if (authenticated) {
            sender.forward(rx, auth(PASSWORD));
            assertEquals(200, sender.next("authorize", rx).getInt("code"));
        }
        return sender;
    }

    /** The sender's offer asks for the session screen; returns the intent that opens it. */
    Intent offer(Sender sender) throws Exception {
        // quote escapes the CRLF line ends of the SDP so that it fits in the JSON string.
        sender.forward(rx, "{\"type\":\"offer\",\"sdp\":" + JSONObject.quote(OFFER) + "}");
        // A one-element array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so offer() returns each started
        // activity only once.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RtcSessionActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The offer opens the session screen; once it is ready, the answer goes back to the sender. */
    ActivityController<RtcSessionActivity> openSession(Sender sender) throws Exception {
        ActivityController<RtcSessionActivity> controller =
                Robolectric.buildActivity(RtcSessionActivity.class, offer(sender)).setup();
        // Awaited only after setup(), since the answer is expected once the screen has come up.
        String answer = sender.next("answer", rx).getString("sdp");
        assertTrue(answer, answer.contains("m=video 9 UDP/TLS/RTP/SAVPF 96 100\r\n"));
        return controller;
    }

    @Test
    public void registersWithNameSecurityAndResolutionAndKeepsTheAck() throws Exception {
        JSONObject info = server.infos.get(rx);
        assertEquals("Lounge", info.getString("name"));
        // 1 because a password is set; after the credentials are cleared, the server is told 0.
        assertEquals(1, info.getInt("security"));
        assertEquals(1280, info.getJSONObject("res").getInt("w"));
        assertEquals(720, info.getJSONObject("res").getInt("h"));

        RtcAgent agent = RtcAgent.getInstance();
        // The params come from the getsession ack and are filled in off the test thread.
        await(() -> agent.signalingParams != null);
        assertEquals("session-" + rx, agent.signalingParams.value);
        // Both entries of the server's iceServers array; the second is the TURN server, with
        // username and credential.
        assertEquals(2, agent.signalingParams.iceServers.size());
        assertEquals("turn:turn.example.org:3478", ((PeerConnection.IceServer) agent.signalingParams.iceServers.get(1)).uri);
    }

    @Test
    public void authenticateIsAnsweredWith200ForTheDevicePasswordElse401() throws Exception {
        Sender sender = sender(false);
        sender.forward(rx, auth("0000"));
        // A wrong password gives 401 but leaves the sender free to try again.
        assertEquals(401, sender.next("authorize", rx).getInt("code"));
        sender.forward(rx, auth(PASSWORD));
        assertEquals(200, sender.next("authorize", rx).getInt("code"));

        // A change ends in registerDevice, as from Settings: the server and authenticate follow it.
        new AppPreferences(app).setDeviceName("Hall");
        new AppPreferences(app).setDevicePassword("pw-new9");
        service.setPassword("pw-new9");
        // Waits for the server's registration info to show the new name, since the update reaches
        // it asynchronously.
        await(() -> "Hall".equals(server.infos.get(rx).optString("name")));
        assertEquals(1, server.infos.get(rx).getInt("security"));
        // The old password is now refused, so authenticate follows the new password.
        sender.forward(rx, auth(PASSWORD));
        assertEquals(401, sender.next("authorize", rx).getInt("code"));
        sender.forward(rx, auth("pw-new9"));
        assertEquals(200, sender.next("authorize", rx).getInt("code"));

        // Without a password any value passes; the server is told the receiver is open now.
        RtcAgent.getInstance().signalingClient.onCredentials("Hall", "");
        sender.forward(rx, auth("anything"));
        assertEquals(200, sender.next("authorize", rx).getInt("code"));
        // The default is -1 so that a missing field does not pass as 0.
        await(() -> server.infos.get(rx).optInt("security", -1) == 0);
    }

    @Test
    public void offerOpensTheSessionAndIceConnectsAfterCandidatesBothWays() throws Exception {
        Sender sender = sender(true);
        openSession(sender);
        // The app's candidate goes to the sender with the mid and index of its media section.
        JSONObject local = sender.next("candidate", rx);
        // id is the mid of the media section and label its m-line index; the offer has one
        // section, "video", at index 0.
        assertEquals("video", local.getString("id"));
        assertEquals(0, local.getInt("label"));
        // No update yet: ICE connects only after a remote candidate has been added.
        assertFalse(events.contains("update"));

        // The sender's candidate is handed on; ICE connected reaches the listeners as RTC_UPDATE.
        sender.forward(rx, "{\"type\":\"candidate\",\"id\":\"video\",\"label\":0,"
                + "\"candidate\":\"candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host\"}");
        await(() -> events.contains("update"));
    }

    @Test
    public void senderByeEndsTheSessionHeartbeatsEchoAndTheClientReconnects() throws Exception {
        Sender sender = sender(true);
        RtcSessionActivity activity = openSession(sender).get();
        sender.forward(rx, "{\"type\":\"heartbeat\"}");
        // The heartbeat is echoed back as a forward from rx.
        sender.next("heartbeat", rx);

        sender.forward(rx, "{\"type\":\"bye\"}");
        await(activity::isFinishing);
        assertTrue(events.toString(), events.contains("stopped Remote end hung up"));

        // Cleared so that the poll below sees only the getsession of the reconnect.
        server.registrations.clear();
        // Closes the receiver's socket from the server side, as a server-side disconnect would.
        server.drop(rx);
        // Captured first, because the agent may replace or clear its field later.
        SignalingClient client = RtcAgent.getInstance().signalingClient;
        await(() -> client.state == ConnectionState.DISCONNECTED);
        // Moves Robolectric's clock so that the delayed reconnect can run; the reconnect is
        // expected within these 31 simulated seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertNotNull("no reconnect", server.registrations.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void byeBeforeTheScreenIsReadyClosesItAndTheNextOfferStartsAnew() throws Exception {
        Sender early = sender(true);
        // The session screen is asked for, but it is not built until after the bye.
        Intent started = offer(early);
        early.forward(rx, "{\"type\":\"bye\"}");
        await(() -> events.contains("stopped Remote end hung up"));
        // Built after the bye, the screen finishes itself as soon as it comes up.
        RtcSessionActivity late = Robolectric.buildActivity(RtcSessionActivity.class, started).setup().get();
        await(late::isFinishing);

        openSession(sender(true));
        // ShadowAirPlay.calls records calls; two rtcStart calls show that the second offer started
        // a new session instead of reusing the ended one.
        assertEquals(2, ShadowAirPlay.calls.stream().filter(call -> call.startsWith("rtcStart ")).count());
    }

    @Test
    public void userQuitSendsByeAndEndsTheSession() throws Exception {
        Sender sender = sender(true);
        RtcSessionActivity activity = openSession(sender).get();
        // Back asks for a confirmation dialog instead of finishing.
        activity.onBackPressed();
        // Robolectric's showDialog asks only onCreateDialog(int); Android asks onCreateDialog(int, Bundle).
        AlertDialog dialog = (AlertDialog) activity.onCreateDialog(shadowOf(activity).getLastShownDialogId(), null);
        dialog.show();
        // The positive button confirms the quit. The activity finishes, the sender receives a bye,
        // and listeners get "stopped Cancel".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        sender.next("bye", rx);
        await(() -> events.contains("stopped Cancel"));
    }

    @Test
    public void audioGoesToSpeakerphoneOrWiredHeadsetAndIsRestoredOnFinish() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Non-default mode and speaker state are set first, so that the restore on finish can be
        // checked.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(false);
        RtcSessionActivity activity = openSession(sender(true)).get();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // state 1 means a wired headset was plugged in, which turns the speakerphone off; state 0
        // turns it back on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());

        // cancel restores the mode and speakerphone state that were in effect before the session.
        activity.cancel();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtErrorShowsTheCrashDialogWithTheRootCause() throws Exception {
        List<Throwable> previous = new CopyOnWriteArrayList<>();
        // Installed before the session starts, so the app's handler finds this one as the previous
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> previous.add(error));
        openSession(sender(true));
        Thread worker = new Thread(() -> {
            // The title must show the message of the root cause, "decoder gone", not that of the
            // wrapper.
            throw new RuntimeException("wrapped", new IllegalStateException("decoder gone"));
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fatal error: decoder gone", shadowOf(dialog).getTitle().toString());
        // An error on a worker thread is shown in the dialog and is not passed on to the previous
        // handler.
        assertTrue(previous.isEmpty());

        // An error on the UI thread has ended its loop: the handler that was there before takes it.
        RuntimeException uiError = new RuntimeException("ui");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uiError);
        assertEquals(List.of(uiError), previous);
    }
}
