// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. The factory
// makes plain stand-in peer connections; the globals, options and field trials change nothing.
package org.webrtc;

import android.content.Context;
import android.opengl.EGLContext;

public class PeerConnectionFactory {

    public static class Options {
        public int networkIgnoreMask;
    }

    private boolean disposed;

    public static synchronized void initializeFieldTrials(String fieldTrialsInitString) {
    }

    /** False without a context, as the native library cannot set up audio and video then. */
    public static synchronized boolean initializeAndroidGlobals(Context context, boolean initializeAudio,
            boolean initializeVideo, boolean videoCodecHwAcceleration, EGLContext renderEGLContext) {
        return context != null;
    }

    public void setOptions(Options options) {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        if (disposed) {
            return null;
        }
        return new PeerConnection(observer);
    }

    public void dispose() {
        disposed = true;
    }
}
