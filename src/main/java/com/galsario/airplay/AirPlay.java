/*
 * Bridges Java and a native AirPlay library: a static block loads the native libraries, and each
 * public static method forwards its arguments unchanged to a matching native method. The native
 * side calls back into the @Keep sendMessage and sendAudioMessage methods. Those methods turn the
 * callback's integers, bytes and JSON into an Android Message posted to the one Handler stored by
 * setMessageHandler. Until a handler is set, every callback and sendDeviceEvent returns without
 * posting anything, so the handler should be registered before the service is started.
 */
package com.galsario.airplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;

import com.galsario.remote.utils.StLogger;

import java.nio.ByteBuffer;

import org.json.JSONObject;

@Keep
public class AirPlay
{


    public static final int STATE_ERROR = -1;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    private static final StLogger logger = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    /**
     * The single receiver shared by every callback; each post reads it at call time, so replacing
     * it redirects later messages and setting it to null discards them.
     */
    private static Handler messageHandler;

    static {
        // All five loads run in one try, so the first failure skips every later library. The error
        // is logged rather than thrown, so the class still initializes and the failure surfaces
        // later as an UnsatisfiedLinkError from the first native call.
        try {
            System.loadLibrary("stffmpeg");
            System.loadLibrary("plist");
            System.loadLibrary("jansson");
            System.loadLibrary("stlog");
            System.loadLibrary("stairplay");
        } catch (UnsatisfiedLinkError e) {
            logger.error("AirPlay load library failed.", e);
        }
    }

    private static native boolean nativeSetContext(Context app_context);

    private static native void nativeServiceStart(byte[] config);

    private static native String nativeGetProperty(String prop);

    private static native void nativeSessionVolume(String session_id, float volume);

    private static native void nativeSessionMute(String session_id, boolean mute);

    private static native void nativeSessionDestroy(String session_id);

    private static native void nativeServiceStop();

    private static native void nativeSetDeviceId(byte[] device_id);

    private static native void nativeSetEdKeyPair(byte[] key_pair);

    private static native void nativeOnRtcStart(String session_id);

    private static native void nativeOnRtcStop(String session_id);

    private static native void nativeSetPassword(String password);

    private static native void nativeSetBonjourParam(String bonjour_param);

    private static native void nativeSessionStop(String session_id, boolean immediate_stop);

    private static native void nativeSetResolution(int width, int height);

    private static native void nativeSetDecoderType(int decoder_type);

    private static native void nativeSetIdleTimeout(int seconds);

    /**
     * Returns whatever string the native side reports for the property name.
     */
    public static String getProperty(String name) {
        return nativeGetProperty(name);
    }

    public static void stopService() {
        nativeServiceStop();
    }

    public static void setDecoderType(int decoder_type) {
        nativeSetDecoderType(decoder_type);
    }

    public static void setResolution(int width, int height) {
        nativeSetResolution(width, height);
    }

    /**
     * Messages built after this call go to the new handler; passing null silences all callbacks.
     */
    public static void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    public static void setSessionVolume(String session_id, float volume) {
        nativeSessionVolume(session_id, volume);
    }

    public static void setSessionMute(String session_id, boolean mute) {
        nativeSessionMute(session_id, mute);
    }

    public static void startService(byte[] config) {
        nativeServiceStart(config);
    }

    /**
     * Hands the application Context to native code and reports its boolean result.
     */
    public static boolean setContext(Context app_context) {
        return nativeSetContext(app_context);
    }

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    public static void setIdleTimeout(int seconds) {
        nativeSetIdleTimeout(seconds);
    }

    /**
     * Passes false for the immediate flag; stopSessionImmediately is the same call with true.
     */
    public static void stopSession(String session_id) {
        nativeSessionStop(session_id, false);
    }

    public static void setDeviceId(byte[] device_id) {
        nativeSetDeviceId(device_id);
    }


    public static void stopSessionImmediately(String session_id) {
        nativeSessionStop(session_id, true);
    }

    public static void setEdKeyPair(byte[] key_pair) {
        nativeSetEdKeyPair(key_pair);
    }

    public static void destroySession(String session_id) {
        nativeSessionDestroy(session_id);
    }

    public static void setPassword(String password) {
        nativeSetPassword(password);
    }

    public static void setBonjourParam(String bonjour_param) {
        nativeSetBonjourParam(bonjour_param);
    }

    public static void onRtcStart(String session_id) {
        nativeOnRtcStart(session_id);
    }

    public static void onRtcStop(String session_id) {
        nativeOnRtcStop(session_id);
    }

    @Keep
    public static void sendMessage(int msg, int arg1, int arg2, String jsonString){
        if (messageHandler == null)
            return;
        Message message = new Message();
        Bundle data = new Bundle();
        message.what = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        try {
            // If the JSON is malformed or a lookup fails, the error is only logged. Keys copied
            // before the failure stay in the Bundle and the message is still posted, possibly with
            // an empty Bundle.
            JSONObject json = new JSONObject(jsonString);
            if (json.has("deviceid"))
                data.putString("deviceId", json.getString("deviceid"));
            if (json.has("devicename"))
                data.putString("deviceName", json.getString("devicename"));
            if (json.has("other"))
                data.putString("other", json.getString("other"));

        } catch (Exception e) {
            logger.error("sendMessage - ", e);
        }

        message.setData(data);
        messageHandler.sendMessage(message);
    }

    /**
     * Same as the string-only overload, plus a byte payload in message.obj.
     */
    @Keep
    public static void sendMessage(int msg, int arg1, int arg2, byte[] objBytes, String jsonString){
        if (messageHandler == null)
            return;
        Message message = new Message();
        Bundle data = new Bundle();
        message.what = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        // The handler receives a ByteBuffer backed by the native byte array, with position 0 and
        // limit equal to its length, rather than the raw array.
        message.obj = ByteBuffer.wrap(objBytes);

        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("deviceid"))
                data.putString("deviceId", json.getString("deviceid"));
            if (json.has("devicename"))
                data.putString("deviceName", json.getString("devicename"));
            if (json.has("other"))
                data.putString("other", json.getString("other"));

        } catch (Exception e) {
            logger.error("sendMessage - ", e);
        }

        message.setData(data);
        messageHandler.sendMessage(message);
    }

    @Keep
    public static void sendAudioMessage(int msg, int arg1, int arg2, byte[] objBytes, String jsonString){
        if (messageHandler == null)
            return;
        Message message = new Message();
        Bundle data = new Bundle();
        message.what = msg;
        message.arg1 = arg1;
        message.arg2 = arg2;
        // Unlike the other byte overload, the array itself is placed in obj without a ByteBuffer
        // wrapper.
        message.obj = objBytes;

        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("deviceid"))
                data.putString("deviceId", json.getString("deviceid"));
            if (json.has("devicename"))
                data.putString("deviceName", json.getString("devicename"));
            if (json.has("other"))
                data.putString("other", json.getString("other"));

            // getInt and getLong throw on non-numeric values, which jumps to the catch and skips
            // every later audio field. For example, a string format leaves channels, num_samples
            // and pts out of the Bundle while sample_rate stays.
            if (json.has("sample_rate"))
                data.putInt("sample_rate", json.getInt("sample_rate"));
            if (json.has("format"))
                data.putInt("format", json.getInt("format"));
            if (json.has("channels"))
                data.putInt("channels", json.getInt("channels"));
            if (json.has("num_samples"))
                data.putInt("num_samples", json.getInt("num_samples"));
            if (json.has("pts"))
                data.putLong("pts", json.getLong("pts"));

        } catch (Exception e) {
            logger.error("sendMessage - ", e);
        }

        message.setData(data);
        messageHandler.sendMessage(message);
    }

    /**
     * Built on the Java side rather than by a native callback. It reuses the message code from
     * AirPlayService with fixed arguments, and its Bundle holds only deviceId.
     */
    public static void sendDeviceEvent(String device_id) {
        if (messageHandler == null)
            return;

        Message message = new Message();
        Bundle data = new Bundle();
        message.what = AirPlayService.MSG_VIDEO;
        message.arg1 = 8;
        message.arg2 = 0;
        data.putString("deviceId", device_id);
        message.setData(data);
        messageHandler.sendMessage(message);
    }
}
