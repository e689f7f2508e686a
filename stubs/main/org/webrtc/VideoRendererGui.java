// Stand-in for the WebRTC native library's GL renderer (org.webrtc.VideoRendererGui): no JVM build
// of it is served. There is no GL context here: the view counts as ready once it is attached (the
// ready callback is posted to it), the EGL context handed on is null, and no frames are drawn.
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

public class VideoRendererGui {

    public enum ScalingType { SCALE_ASPECT_BALANCED }

    /** Where a remote track would be drawn. */
    static class Layout implements VideoRenderer.Callbacks {
    }

    private static GLSurfaceView surface;

    public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        if (eglContextReadyCallback != null) {
            view.post(eglContextReadyCallback);
        }
    }

    public static synchronized EGLContext getEGLContext() {
        return null;
    }

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
            ScalingType scalingType, boolean mirror) {
        if (surface == null) {
            throw new RuntimeException("Attempt to create yuv renderer before setting GLSurfaceView");
        }
        return new Layout();
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
            ScalingType scalingType, boolean mirror) {
    }

    public static synchronized void dispose() {
        surface = null;
    }
}
