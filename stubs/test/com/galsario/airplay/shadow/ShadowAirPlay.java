/*
 * Stand-in for the maker's native AirPlay receiver library (libstairplay and the libraries it
 * loads), which can't be had here. A Robolectric shadow of AirPlay's native methods: it keeps what
 * Java hands the receiver server so a try can read it back, and sends no events. A try plays the
 * AirPlay sender by calling AirPlay.sendMessage / sendAudioMessage as the native library would.
 */
package com.galsario.airplay.shadow;

import android.content.Context;

import com.galsario.airplay.AirPlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AirPlay.class)
public class ShadowAirPlay {
    public static boolean running;
    public static byte[] hardwareAddress;
    public static byte[] deviceId;
    public static String password;
    public static int width = -1;
    public static int height = -1;
    public static int decoderType = -1;
    public static int idleTimeout = -1;
    public static final Map<String, Float> volumes = new HashMap<>();
    /** Session ids in the order the receiver was told to stop ("!" marks an immediate stop), destroy or start/stop rtc. */
    public static final List<String> calls = new ArrayList<>();

    /** Called where each test starts the app: a shadow listed in robolectric.properties gets no @Resetter call. */
    public static void reset() {
        running = false;
        hardwareAddress = deviceId = null;
        password = null;
        width = height = decoderType = idleTimeout = -1;
        volumes.clear();
        calls.clear();
    }

    @Implementation
    protected static boolean nativeSetContext(Context appContext) {
        return appContext != null;
    }

    @Implementation
    protected static void nativeServiceStart(byte[] config) {
        hardwareAddress = config;
        running = true;
    }

    @Implementation
    protected static void nativeServiceStop() {
        running = false;
    }

    @Implementation
    protected static void nativeSessionVolume(String sessionId, float volume) {
        volumes.put(sessionId, volume);
    }

    @Implementation
    protected static void nativeSessionDestroy(String sessionId) {
        calls.add("destroy " + sessionId);
    }

    @Implementation
    protected static void nativeSessionStop(String sessionId, boolean immediateStop) {
        calls.add((immediateStop ? "stop! " : "stop ") + sessionId);
    }

    @Implementation
    protected static void nativeSetDeviceId(byte[] id) {
        deviceId = id;
    }

    @Implementation
    protected static void nativeOnRtcStart(String sessionId) {
        calls.add("rtcStart " + sessionId);
    }

    @Implementation
    protected static void nativeOnRtcStop(String sessionId) {
        calls.add("rtcStop " + sessionId);
    }

    @Implementation
    protected static void nativeSetPassword(String value) {
        password = value;
    }

    @Implementation
    protected static void nativeSetResolution(int width, int height) {
        ShadowAirPlay.width = width;
        ShadowAirPlay.height = height;
    }

    @Implementation
    protected static void nativeSetDecoderType(int type) {
        decoderType = type;
    }

    @Implementation
    protected static void nativeSetIdleTimeout(int seconds) {
        idleTimeout = seconds;
    }
}
