/*
 * Checks the service's rules without the main screen. It covers how handler messages are decoded
 * into listener calls, how sessions are keyed by device, and when start, stop and Bonjour
 * re-registration take effect. The service comes from AppHost.service() after
 * ReceiverTest.prepare, and messages are played with ReceiverTest.send. Rec turns each listener
 * call into text so that whole sequences can be compared.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.galsario.airplay.shadow.ShadowAirPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the receiver rests on: handler message decoding and session bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /** One listener of every kind; records each call as text. */
    static class Rec implements MirrorListener, VideoListener, AudioListener, RtcListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onStart() { calls.add("start"); }
        @Override public void onPause(boolean paused) { calls.add("pause " + paused); }
        @Override public void onRotate(int rotation) { calls.add("rotate " + rotation); }
        @Override public void onResize(int width, int height) { calls.add("size " + width + "x" + height); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onLoading(boolean loading) { calls.add("loading " + loading); }
        @Override public void onMetadata(int type, String data) { calls.add("meta " + type + " " + data); }
        @Override public void onCover(Bitmap cover) { calls.add("cover"); }
        @Override public void onUpdate() { calls.add("update"); }
        @Override public void onStopped(String reason) { calls.add("stopped " + reason); }
    }

    /**
     * Only creates the service; nothing here binds or launches a screen, and the third test shows
     * the receiver is not yet running at that point.
     */
    private static AirPlayService service() {
        ReceiverTest.prepare();
        return AppHost.service().get();
    }

    @Test
    public void handlerDecodesMirrorVideoAndAudioMessages() {
        AirPlayService service = service();
        Rec mirror = new Rec();
        Rec video = new Rec();
        Rec audio = new Rec();
        service.addMirrorListener(mirror);
        service.addVideoListener(video);
        service.addAudioListener(audio);

        // The first number picks the kind (2 mirror, 3 video, 5 audio) and the second picks the
        // event. Each start reaches listeners as a stop followed by a start.
        ReceiverTest.send(2, 1, 0);
        ReceiverTest.send(2, 4, 1);                       // mirror pause: arg2 1 pauses ...
        ReceiverTest.send(2, 4, 2);                       // ... anything else resumes
        ReceiverTest.send(2, 6, 270);
        assertEquals(Arrays.asList("stop", "start", "pause true", "pause false", "rotate 270"), mirror.calls);
        ReceiverTest.send(3, 1, 0);
        // (1920 << 16) | 1080 is 125,830,200, which is decoded back to 1920 and 1080.
        ReceiverTest.send(3, 4, (1920 << 16) | 1080);     // video size: width high, height low 16 bits
        ReceiverTest.send(3, 6, 1);
        assertEquals(Arrays.asList("stop", "start", "size 1920x1080", "loading true"), video.calls);
        SessionInfo info = service.sessionMap.get("d1");
        // The session for "d1" keeps the width from the resize.
        assertEquals(1920, info.getWidth());

        ReceiverTest.send(5, 1, 0);
        // Audio metadata 2 takes the artist from the "other" field and is reported as "meta 2". It
        // is sent without settling, so the next send settles both.
        AirPlay.sendMessage(5, 4, 2, "{\"deviceid\":\"d1\",\"other\":\"Singer\"}");
        ReceiverTest.send(5, 5, -30);                     // loudness 2^(dB/10)
        assertEquals(Arrays.asList("stop", "start", "meta 2 Singer"), audio.calls);
        // -30 dB gives 2 to the power -3, which is 0.125.
        assertEquals(0.125f, info.getLoudness(), 1e-6f);
        // A listener added later is brought up to date.
        Rec late = new Rec();
        // The late listener gets the start and the latest metadata replayed, with no leading stop.
        service.addAudioListener(late);
        assertEquals(Arrays.asList("start", "meta 2 Singer"), late.calls);
        // Audio stop resets the loudness to 0 and clears metadataArtist.
        ReceiverTest.send(5, 2, 0);
        assertEquals(0f, info.getLoudness(), 0f);
        assertNull(service.metadataArtist);

        ReceiverTest.send(9, 1, 0);                       // unknown: ignored
        // The audio stop added a fourth call, "stop"; the unknown kind 9 adds none.
        assertEquals(4, audio.calls.size());
    }

    @Test
    public void sessionsAreKeyedByDeviceAndDroppedOnDisconnect() {
        AirPlayService service = service();
        // Kind 1 with event 4 creates the device's session, and repeating it for "d1" adds no
        // second entry.
        ReceiverTest.send(1, 4, 0);
        ReceiverTest.send(1, 4, 0);                       // the same device: one session
        assertEquals(1, service.sessionMap.size());
        // sessionKeys maps the session UUID back to the device id, while sessionMap maps the
        // device id to the session that holds that UUID.
        assertEquals("d1", service.sessionKeys.get(SessionEventsTest.KEY));
        assertEquals(SessionEventsTest.KEY, service.sessionMap.get("d1").getSessionId());
        // Event 5 disconnects: it empties all three maps and leads to the native call "stop d1".
        ReceiverTest.send(1, 5, 0);
        assertTrue(service.sessionMap.isEmpty() && service.sessionKeys.isEmpty() && service.surfaceCallbacks.isEmpty());
        assertTrue(ShadowAirPlay.calls.contains("stop d1"));
    }

    @Test
    public void receiverStartsOnlyWhenIdleAndReRegistersOnlyWhileRunning() {
        AirPlayService service = service();
        // A network change before start registers nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        assertNull(ReceiverTest.registered("Room", "_airplay._tcp"));
        // start and stop each return true only when they change the state. Repeating either one
        // returns false, and a stopped receiver can be started again.
        assertTrue(service.start());
        assertFalse(service.start());
        assertEquals(ServiceState.STARTED, service.getState());
        assertTrue(service.stop());
        assertFalse(service.stop());
        assertTrue(service.start());
    }
}
