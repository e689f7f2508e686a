/*
 * Drives a video decoding stream for one device from native code. The first setSurface opens the
 * native stream for a device and starts a CodecInput thread. removeSurface closes that stream and
 * blocks until the thread ends. nativeReadFormat and nativeReadBuffer fill VideoFormat and
 * VideoBufferInfo objects and are package-visible. @Keep stops code shrinking from removing or
 * renaming the members that native code reaches.
 */
package com.galsario.airplay.player;

import androidx.annotation.Keep;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.view.Surface;

import com.galsario.airplay.AirPlay;
import com.galsario.remote.utils.StLogger;

import java.nio.ByteBuffer;

@Keep
public class SurfaceCallbackMediaCodec implements TextureSurfaceSink {
    static final String MIME_AVC = "video/avc";
    static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    String deviceId;
    String deviceName;
    MediaCodec codec;
    Surface surface;
    /**
     * When true, the next setSurface keeps the open stream and running thread, stores only the new
     * surface and clears the flag.
     */
    boolean reattaching = false;
    boolean ready = false;
    RendererControl sink;
    TextureCallback source;
    private Thread inputThread;
    Thread outputThread;
    /**
     * Silences the API-level lint check; DesktopTextureView only creates this class on API 18 and
     * above.
     */
    @SuppressLint("NewApi")
    private final Runnable inputRunnable = new InputRunnable(this);
    @SuppressLint("NewApi")
    final Runnable decodeRunnable = new OutputRunnable(this);

    public SurfaceCallbackMediaCodec(RendererControl sink) {
        this.sink = sink;
    }

    /**
     * Leaves sink null; the other constructor leaves deviceName and source null.
     */
    public SurfaceCallbackMediaCodec(String deviceName, TextureCallback source) {
        this.deviceName = deviceName;
        this.source = source;
    }

    @Override
    public void setSurfaceSize(String deviceId, int format, int width, int height) {
    }

    @Override
    public void setSurface(String deviceId, Surface surface) {
        this.surface = surface;
        if(!this.reattaching) {
            this.deviceId = deviceId;
            // The stream is opened before the thread starts, so it exists when CodecInput first
            // runs.
            this.nativeOpen(this.deviceId);
            this.inputThread = new Thread(this.inputRunnable);
            this.inputThread.setName("CodecInput");
            this.inputThread.start();
        } else {
            LOG.verbose("SurfaceCallbackMediaCodec::surfaceCreated deviceId:" + deviceId + " new surface:" + surface);
            this.reattaching = false;
        }

    }

    @Override
    public synchronized void removeSurface(String deviceId, Surface surface) {
        LOG.verbose("SurfaceCallbackMediaCodec::surfaceDestroyed+ deviceId:" + deviceId + " surface:" + surface);
        if(this.inputThread == null) {
            LOG.verbose("SurfaceCallbackMediaCodec::surfaceDestroyed- already destroyed or never run");
        } else {
            // Uses the deviceId stored by setSurface, not the argument. The join below has no
            // timeout, so the caller blocks until the input thread ends.
            this.nativeClose(this.deviceId);

            // Keep waiting until the input thread has really exited
            while(true) {
                try {
                    this.inputThread.join();
                } catch (InterruptedException e) {
                    LOG.warn("Failed to join input thread", e);
                    continue;
                }

                // Cleared so that a repeated removeSurface takes the early-return branch.
                this.inputThread = null;
                LOG.verbose("SurfaceCallbackMediaCodec::surfaceDestroyed-");
                return;
            }
        }
    }

    public void surfaceUpdated(String deviceId, Surface surface) {
    }

    private native void nativeOpen(String deviceId);

    private native void nativeClose(String deviceId);

    final native boolean nativeReadFormat(String deviceId, SurfaceCallbackMediaCodec.VideoFormat format);

    final native long nativeReadBuffer(String deviceId, ByteBuffer buffer, SurfaceCallbackMediaCodec.VideoBufferInfo info);

    /**
     * The stored deviceId is null until a first setSurface runs without reattaching.
     */
    final void stopStream() {
        AirPlay.sendDeviceEvent(this.deviceId);
    }

    @Keep
    public class VideoBufferInfo {
        public int offset;
        public int size;
        public long pts;
    }

    @Keep
    public static class VideoFormat {
        public int height;
        public int width;
        public int rotate;

        public VideoFormat() {
        }
    }
}
