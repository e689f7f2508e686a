/*
 * Sets up a GLSurfaceView that draws through a DesktopSurfaceRenderer and wires surface, decoding
 * and zoom helpers around it. The constructor builds the renderer, then a native surface sink and,
 * when decoding is allowed, a MediaCodec sink; both sinks share that renderer. setZoomControl
 * links both ways: zoom model changes reach the renderer, and the renderer's size reports reach
 * the controller. The package-private fields are read and written by SurfaceHolderCallback,
 * ZoomObserver and ZoomSizeBridge.
 */
package com.galsario.airplay.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.zoom.ZoomController;
import com.galsario.remote.utils.StLogger;

public class DesktopTextureView extends GLSurfaceView {
    static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    DesktopSurfaceRenderer renderer;
    TextureSurfaceSink nativeCallback;
    TextureSurfaceSink mediaCodecCallback;
    ZoomController zoomController;
    /**
     * SurfaceHolderCallback clears the two active flags when the surface is destroyed.
     */
    boolean mediaCodecEnabled;
    boolean nativeSurfaceActive;
    boolean mediaCodecSurfaceActive;
    private SurfaceHolder.Callback surfaceCallback;

    public DesktopTextureView(Context context) {
        this(context, null);
    }

    public DesktopTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mediaCodecEnabled = false;
        this.nativeSurfaceActive = false;
        this.mediaCodecSurfaceActive = false;
        // Created before initialize because initialize registers it on the holder.
        this.surfaceCallback = new SurfaceHolderCallback(this);
        // In the layout editor initialize is skipped, so renderer stays null and resize,
        // setVideoRotate and setZoomControl would fail there.
        if(!this.isInEditMode()) {
            this.initialize(context);
        }

    }

    private void initialize(Context context) {
        this.renderer = new DesktopSurfaceRenderer(this);
        this.setZOrderMediaOverlay(true);
        // Asks GLSurfaceView to keep the EGL context across onPause where the device allows it.
        this.setPreserveEGLContextOnPause(true);
        // Chooses an EGL config without a depth buffer.
        this.setEGLConfigChooser(false);
        this.setRenderer(this.renderer);
        // Frames draw only on requestRender. It must follow setRenderer.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.getHolder().addCallback(this.surfaceCallback);
        this.nativeCallback = new SurfaceCallbackNative(this.renderer);
        AppPreferences prefs = new AppPreferences(context);
        // MediaCodec decoding needs API 18 and is skipped in compatible mode
        this.mediaCodecEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !prefs.isCompatibleMode();
        if(this.mediaCodecEnabled) {
            this.mediaCodecCallback = new SurfaceCallbackMediaCodec(this.renderer);
        }

    }

    public void resize(int width, int height) {
        this.renderer.setVideoSize(width, height);
    }

    public void setVideoRotate(int rotate) {
        this.renderer.setVideoRotate(rotate);
    }

    /**
     * Needs the renderer from initialize. Each call adds another ZoomObserver to the controller
     * and leaves earlier ones in place.
     */
    public void setZoomControl(ZoomController controller) {
        this.zoomController = controller;
        this.zoomController.addObserver(new ZoomObserver(this));
        this.renderer.setSizeListener(new ZoomSizeBridge(this));
    }
}
