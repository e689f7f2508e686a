/*
 * Plays whole sessions from the sender's side and checks the session screen, the main screen's
 * audio page and the OEM callbacks together. Tests start the receiver with
 * ReceiverTest.startReceiver and add an Oem recorder straight to the service's oemCallbacks.
 * Messages go through ReceiverTest.send, or through AirPlay.sendMessage plus AppHost.settle when a
 * byte payload such as a PNG goes with them. openSession turns a mirror start into a running
 * SessionActivity built from the intent the main screen started.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.airplay.shadow.ShadowAirPlay;
import com.galsario.m360.belrenor.R;
import com.galsario.oem.aidl.OemServiceCallbackStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Mirror, video, photo and audio sessions, played from the native sender's side. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {
    /**
     * The name-based UUID of the bytes of "d1"; the service reports sessions under this id.
     */
    static final String KEY = UUID.nameUUIDFromBytes("d1".getBytes()).toString();

    /** An OEM client's callback; records what the events tell it. */
    static class Oem extends OemServiceCallbackStub {
        final List<String> events = new ArrayList<>();

        @Override public void onStatusChanged(int status) { }
        @Override public void onThumbnail(String id, Bitmap b) { events.add("photo " + id); }
        @Override public void onProgress(String id, float p) { events.add("volume " + id + " " + p); }
        @Override public void onMessage(String m) { }
        @Override public void onCode(String id, int code) { events.add("flags " + id + " " + code); }
        @Override public void onEvent(String id, int v) { }
        @Override public void onFlagChanged(String id, boolean v) { }
        @Override public void onDimension(String id, int w, int h) { events.add("size " + id + " " + w + "x" + h); }
        @Override public void onClosed(String id) { }
        @Override public void onError(String id, String name, int c) { events.add("connect " + id + " " + name + " " + c); }
        @Override public void onFrame(String id, long t, int x, int y, int w, int h, byte[] d) { }
    }

    /**
     * Encodes an 8x8 ARGB bitmap as PNG bytes for photo and cover payloads; the quality of 100 has
     * no effect on PNG, which is lossless.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Mirror start opens the session screen from the main screen; returns it running. */
    private static SessionActivity openSession(MainActivity main) {
        ReceiverTest.send(2, 1, 0);
        // getNextStartedActivity removes the intent it returns, so it is read once and reused for
        // the build.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), next.getComponent().getClassName());
        // The session screen is built from that same intent and fully set up before settling.
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, next).setup().get();
        AppHost.settle();
        return session;
    }

    @Test
    public void mirrorVideoAndPhotoDriveTheSessionScreen() throws Exception {
        MainActivity main = ReceiverTest.startReceiver();
        Oem oem = new Oem();
        main.service.oemCallbacks.add(oem);
        SessionActivity session = openSession(main);
        assertEquals(View.VISIBLE, session.videoView.getVisibility());
        assertTrue(oem.events.contains("connect " + KEY + " Phone 1"));

        ReceiverTest.send(2, 5, (1280 << 16) | 720);
        assertTrue(oem.events.contains("size " + KEY + " 1280x720"));
        ReceiverTest.send(3, 1, 0);    // video start
        ReceiverTest.send(3, 3, 1);    // paused
        assertEquals(View.VISIBLE, session.pausedView.getVisibility());
        ReceiverTest.send(3, 3, 0);    // resumed
        assertEquals(View.GONE, session.pausedView.getVisibility());
        ReceiverTest.send(4, 1, 0);    // photo start
        // Photo data carries a byte payload, so it goes through sendMessage and an explicit settle
        // instead of ReceiverTest.send.
        AirPlay.sendMessage(4, 3, 0, png(), ReceiverTest.DEVICE);
        AppHost.settle();
        assertEquals(View.VISIBLE, session.photoView.getVisibility());
        assertTrue(session.photoView.getDrawable() instanceof BitmapDrawable);
        assertTrue(oem.events.contains("photo " + KEY));
        SessionInfo info = main.service.sessionMap.get("d1");
        assertTrue(info.isMirror() && info.isVideo() && info.isPhoto());
        // 14 is binary 1110, three bits set while mirror, video and photo are all active; the
        // audio test sees 1 for audio alone.
        assertTrue(oem.events.contains("flags " + KEY + " 14"));

        ReceiverTest.send(2, 2, 0);
        ReceiverTest.send(3, 2, 0);
        ReceiverTest.send(4, 2, 0);
        assertFalse(info.hasMedia());
        // After the three stops, the last flags event reports 0.
        assertEquals("flags " + KEY + " 0", oem.events.get(oem.events.size() - 1));
        assertFalse(session.isFinishing());
        // The screen does not finish at the last stop itself, only after up to one second of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(session.isFinishing());
    }

    @Test
    public void quitDialogStopsTheSessionAndCloses() throws Exception {
        SessionActivity session = openSession(ReceiverTest.startReceiver());
        // Back asks for confirmation with dialog 100 instead of closing at once.
        session.onBackPressed();
        // Robolectric's showDialog only asks onCreateDialog(int); Android asks the (int, Bundle) form.
        assertEquals(Integer.valueOf(100), shadowOf(session).getLastShownDialogId());
        AlertDialog dialog = (AlertDialog) session.onCreateDialog(100, null);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // A positive answer leads to the native call recorded as "stop! null"; the recorded calls
        // serve as the failure message.
        assertTrue(ShadowAirPlay.calls.toString(), ShadowAirPlay.calls.contains("stop! null"));
        assertTrue(session.isFinishing());
    }

    @Test
    public void audioMovesPagerAndFillsAudioPage() throws Exception {
        MainActivity main = ReceiverTest.startReceiver();
        Oem oem = new Oem();
        main.service.oemCallbacks.add(oem);
        ReceiverTest.send(5, 1, 0);
        // The first audio start of a new sender registers it as an audio session.
        assertTrue(oem.events.contains("flags " + KEY + " 1"));
        // Audio metadata 1, 2 and 3 fill the name, artist and album, and kind 5 event 3 with a PNG
        // sets the cover.
        AirPlay.sendMessage(5, 4, 1, "{\"deviceid\":\"d1\",\"other\":\"Song\"}");
        AirPlay.sendMessage(5, 4, 2, "{\"deviceid\":\"d1\",\"other\":\"Singer\"}");
        AirPlay.sendMessage(5, 4, 3, "{\"deviceid\":\"d1\",\"other\":\"Record\"}");
        AirPlay.sendMessage(5, 3, 0, png(), ReceiverTest.DEVICE);
        AppHost.settle();

        // Audio moves the main pager to page 1, and the audio stop below returns it to page 0.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Song", ((TextView) main.findViewById(R.id.main_audio_name)).getText().toString());
        assertEquals("Singer", ((TextView) main.findViewById(R.id.main_audio_artist)).getText().toString());
        assertEquals("Record", ((TextView) main.findViewById(R.id.main_audio_album)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.main_audio_cover)).getDrawable());

        // -10 dB gives 2 to the power -1, 0.5, which is reported through onProgress as "volume".
        ReceiverTest.send(5, 5, -10);  // dB
        assertTrue(oem.events.contains("volume " + KEY + " 0.5"));
        ReceiverTest.send(5, 2, 0);
        assertEquals(0, main.viewPager.getCurrentItem());
    }
}
