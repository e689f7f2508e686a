// Stand-in for the WebRTC native library's GL renderer (org.webrtc.VideoRendererGui): no JVM build
// of it is served. There is no GL context here: the view counts as ready once it is attached (the
// ready callback is posted to it), the EGL context handed on is null, and no frames are drawn.
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class VideoRendererGui {

    public enum ScalingType { SCALE_ASPECT_BALANCED }

    /** The rectangle (in percent of the view) a remote track is drawn in. */
    static class Layout implements VideoRenderer.Callbacks {
        int x, y, width, height;
        ScalingType scalingType;
        boolean mirror;

        void set(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
        }
    }

    private static GLSurfaceView surface;
    private static final List<Layout> layouts = new ArrayList<Layout>();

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
        Layout layout = new Layout();
        layout.set(x, y, width, height, scalingType, mirror);
        layouts.add(layout);
        return layout;
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
            ScalingType scalingType, boolean mirror) {
        if (renderer instanceof Layout) {
            ((Layout) renderer).set(x, y, width, height, scalingType, mirror);
        }
    }

    public static synchronized void dispose() {
        layouts.clear();
        surface = null;
    }
}
