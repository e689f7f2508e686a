/*
 * Draws decoded video from one or two SurfaceTextures onto a GLSurfaceView using OpenGL ES 1.x
 * fixed-function calls. onSurfaceCreated makes one external texture, wraps it in SurfaceTextures
 * and Surfaces, and hands those Surfaces to the view's native and MediaCodec callbacks. The frame
 * listeners set a ready flag and request a render, and onDrawFrame then latches the newest image,
 * loads its texture matrix and draws one quad. setVideoRotate stores a rotation that setVideoSize
 * applies when it rebuilds the quad's vertex and texture-coordinate buffers, and setOffsetAndScale
 * places the quad in view pixels. Flags, buffers, offset and scale are shared across threads under
 * the renderer's own lock.
 */
package com.galsario.airplay.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

    /**
     * The GLSurfaceView callbacks run on the GL thread, while the RendererControl setters write
     * the shared fields under this object's lock.
     */
    class DesktopSurfaceRenderer implements GLSurfaceView.Renderer, RendererControl {
        /**
         * Package-private so the frame listeners can call requestRender on it; its callbacks and
         * active flags are also read and set here.
         */
        final DesktopTextureView view;

        /**
         * The transform from the last latched SurfaceTexture; it is kept across frames, so a pass
         * with no new image reuses it.
         */
        private final float[] transformMatrix;
        /**
         * One texture name from glGenTextures; both SurfaceTextures are built on this same name.
         */
        private final int[] textureId;

        /**
         * The quad's width and height after any 90 or 270 degree swap, not the size as passed.
         */
        private int videoWidth;
        private int videoHeight;

        /**
         * Degrees; updateVideoSize reduces it modulo 360, so -90 acts as 270, and any value other
         * than 90, 180 or 270 draws unrotated.
         */
        private int videoRotate;
        // The size as passed and the rotation that the quad was last built for.
        private int builtWidth;
        private int builtHeight;
        private int builtRotate;

        /**
         * Placement in view pixels. scale starts at 0, so the quad has no area until
         * setOffsetAndScale has been called.
         */
        private float offsetX;
        private float offsetY;
        private float scale;

        /**
         * The primary Surface goes to the native callback and the secondary one to the MediaCodec
         * callback; the secondary pair exists only when the view has MediaCodec enabled.
         */
        private Surface primarySurface;
        private Surface secondarySurface;
        private SurfaceTexture primaryTexture;
        private SurfaceTexture secondaryTexture;
        /**
         * Set by the frame listeners and cleared by onDrawFrame once the image is latched.
         */
        boolean primaryFrameReady;
        boolean secondaryFrameReady;

        /**
         * Direct buffers in native byte order, as the GL pointer calls need; each holds 64 floats,
         * of which 8 are used.
         */
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;

        private final SurfaceTexture.OnFrameAvailableListener primaryFrameListener;
        private final SurfaceTexture.OnFrameAvailableListener secondaryFrameListener;

        private VideoSizeListener sizeListener;

        DesktopSurfaceRenderer(DesktopTextureView view) {
            this.view = view;
            primaryFrameReady = false;
            secondaryFrameReady = false;
            transformMatrix = new float[16];
            textureId = new int[1];
            primaryFrameListener = new PrimaryFrameListener(this);
            secondaryFrameListener = new SecondaryFrameListener(this);
        }

        @Override
        public void onDrawFrame(final GL10 gl) {
            // Cleared to black on every frame, so anything outside the quad stays black.
            GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // Update the primary SurfaceTexture...
            synchronized (this) {
                // The check and the clear happen under the lock, so a flag that a listener sets in
                // between cannot be lost.
                if (primaryFrameReady && primaryTexture != null) {
                    primaryTexture.updateTexImage();
                    primaryTexture.getTransformMatrix(transformMatrix);
                    primaryFrameReady = false;
                }
            }

            // Update the secondary SurfaceTexture...
            synchronized (this) {
                // Both textures share one name, so when both are ready in one pass, the
                // secondary's image and matrix are the ones that remain.
                if (secondaryFrameReady && secondaryTexture != null) {
                    secondaryTexture.updateTexImage();
                    secondaryTexture.getTransformMatrix(transformMatrix);
                    secondaryFrameReady = false;
                }
            }

            // Update the texture matrix and scale...
            GLES10.glMatrixMode(GL10.GL_TEXTURE);
            // Applies the SurfaceTexture transform to the quad's texture coordinates.
            GLES10.glLoadMatrixf(transformMatrix, 0);

            // Copied under the lock so that one frame never mixes values from two
            // setOffsetAndScale calls.
            float dx, dy, scale;
            synchronized (this) {
                dx = offsetX;
                dy = offsetY;
                scale = this.scale;
            }

            GLES10.glMatrixMode(GL10.GL_MODELVIEW);
            GLES10.glLoadIdentity();
            // The vertices are scaled about the origin and then moved: with scale 0.5 and dx 100,
            // the vertex (1920, 0) lands at (1060, 0).
            GLES10.glTranslatef(dx, dy, 0f);
            GLES10.glScalef(scale, scale, 1f);

            // Finally render the video surface...
            synchronized (this) {
                // Both buffers stay null until the first setVideoSize, so before that a frame is
                // only cleared.
                if (vertexBuffer != null && texCoordBuffer != null) {
                    GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
                    GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                    // A fan of four vertices fills the rectangle as two triangles.
                    GLES10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                }
            }
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            if (DesktopTextureView.LOG.isDebugEnabled()) {
                DesktopTextureView.LOG.debug("DesktopGLSurfaceRenderer::onSurfaceChanged width:" + width
                        + " height:" + height);
            }

            GLES10.glViewport(0, 0, width, height);
            GLES10.glMatrixMode(GL10.GL_PROJECTION);
            GLES10.glLoadIdentity();
            // One unit is one pixel, with y growing down from the top-left, so the quad
            // coordinates built in updateVideoSize are view pixels.
            GLES10.glOrthof(0f, width, height, 0f, 0f, 1f);

            // A surface is handed over only once per active flag, but its size is sent on every
            // change.
            if (view.nativeCallback != null) {
                if (!view.nativeSurfaceActive) {
                    view.nativeSurfaceActive = true;
                    view.nativeCallback.setSurface("0", primarySurface);
                }

                view.nativeCallback.setSurfaceSize("0", 0, width, height);
            }

            if (view.mediaCodecCallback != null) {
                if (!view.mediaCodecSurfaceActive) {
                    view.mediaCodecSurfaceActive = true;
                    view.mediaCodecCallback.setSurface("0", secondarySurface);
                }

                view.mediaCodecCallback.setSurfaceSize("0", 0, width, height);
            }

            if (this.sizeListener != null) {
                this.sizeListener.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            if (DesktopTextureView.LOG.isDebugEnabled()) {
                DesktopTextureView.LOG.debug("DesktopGLSurfaceRenderer::onSurfaceCreated");
            }

            // SurfaceTexture images can only be sampled through the external OES target.
            GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            GLES10.glClearColor(0f, 0f, 0f, 1f);
            GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
            GLES10.glColor4f(0f, 0f, 0f, 1f);
            GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // textureId is written only by glGenTextures, which never returns 0, so a second
            // onSurfaceCreated on this renderer ends here.
            if (textureId[0] != 0) {
                throw new AssertionError("we have a leaked GL texture");
            }

            GLES10.glGenTextures(1, textureId, 0);
            if (primaryTexture == null) {
                primaryTexture = new SurfaceTexture(textureId[0]);
                primaryTexture.setOnFrameAvailableListener(primaryFrameListener);
            }
            // The secondary texture is made only when MediaCodec output is enabled, and it shares
            // the primary's texture name.
            if (secondaryTexture == null && view.mediaCodecEnabled) {
                secondaryTexture = new SurfaceTexture(textureId[0]);
                secondaryTexture.setOnFrameAvailableListener(secondaryFrameListener);
            }

            GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES10.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // REPLACE makes each fragment take the texture color, so the black glColor4f does not
            // tint the video.
            GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            primarySurface = new Surface(primaryTexture);

            // Setting the active flags here keeps onSurfaceChanged from handing the same surface
            // over again.
            if (view.nativeCallback != null) {
                view.nativeCallback.setSurface("0", primarySurface);
                view.nativeSurfaceActive = true;
            }
            if (view.mediaCodecEnabled) {
                secondarySurface = new Surface(secondaryTexture);
                if (view.mediaCodecCallback != null) {
                    view.mediaCodecCallback.setSurface("0", secondarySurface);
                    view.mediaCodecSurfaceActive = true;
                }
            }

        }

        /**
         * Rebuilds both quad buffers from the size as passed and records it together with the
         * rotation, so that setVideoSize can skip identical repeat calls.
         */
        private void updateVideoSize(int width, int height) {
            if (DesktopTextureView.LOG.isDebugEnabled()) {
                DesktopTextureView.LOG.debug(String.format("DesktopGLSurfaceRenderer::onVideoSizeChanged width:%d height:%d", width, height));
            }
            int x1, y1;

            synchronized (this) {
                videoWidth = width;
                videoHeight = height;
                builtWidth = width;
                builtHeight = height;
                builtRotate = videoRotate;

                // Allocated once; each rebuild overwrites it from position 0, because the position
                // is rewound after every put.
                if (vertexBuffer == null) {
                    vertexBuffer = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder()).asFloatBuffer();
                }

                // For example, 1920x1080 at 90 swaps to a quad 1080 wide and 1920 tall, and the
                // vertex order rotates which corner of the image lands where.
                switch ((videoRotate + 360) % 360) {
                    case 90:
                        DesktopTextureView.LOG.debug("ROTATE 90");
                        x1 = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = x1;
                        vertexBuffer.put(new float[]{videoWidth, 0f, videoWidth, videoHeight, 0f, videoHeight, 0f, 0f});
                        break;
                    case 180:
                        DesktopTextureView.LOG.debug("ROTATE 180");
                        vertexBuffer.put(new float[]{videoWidth, videoHeight, 0f, videoHeight, 0f, 0f, videoWidth, 0f});
                        break;
                    case 270:
                        DesktopTextureView.LOG.debug("ROTATE 270");
                        x1 = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = x1;
                        vertexBuffer.put(new float[]{0f, videoHeight, 0f, 0f, videoWidth, 0f, videoWidth, videoHeight});
                        break;
                    default:
                        DesktopTextureView.LOG.debug("ROTATE 0");
                        vertexBuffer.put(new float[]{0f, 0f, videoWidth, 0f, videoWidth, videoHeight, 0f, videoHeight});
                        break;
                }

                ((Buffer) vertexBuffer).position(0);

                if (texCoordBuffer == null) {
                    texCoordBuffer = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder()).asFloatBuffer();
                }

                // Each side is rounded up to a multiple of 16 and only the real share of it is
                // sampled: a width of 1080 gives 1088 and x2 = 1080/1088, about 0.993, while a
                // height of 1920 stays 1920 and y2 = 1.
                x1 = (width + 15) / 16 * 16;
                y1 = (height + 15) / 16 * 16;
                float x2 = (float) width / (float) x1;
                float y2 = (float) height / (float) y1;
                texCoordBuffer.put(new float[]{0f, y2, x2, y2, x2, 0f, 0f, 0f});
                ((Buffer) texCoordBuffer).position(0);
            }

            // Called outside the lock with the unswapped size.
            if (this.sizeListener != null) {
                this.sizeListener.onVideoSizeChanged(width, height);
            }

        }

        @Override
        public void setSizeListener(VideoSizeListener listener) {
            this.sizeListener = listener;
        }

        /**
         * Null until onSurfaceCreated has run.
         */
        public Surface getPrimarySurface() {
            return primarySurface;
        }

        /**
         * Stays null unless the view has MediaCodec enabled.
         */
        public Surface getSecondarySurface() {
            return secondarySurface;
        }

        @Override
        public void setVideoSize(int width, int height) {
            if (DesktopTextureView.LOG.isDebugEnabled()) {
                DesktopTextureView.LOG.debug(String.format("DesktopGLSurfaceRenderer::setVideoSize width:%d height:%d mVideoWidth:%d mVideoHeight:%d", width, height, videoWidth, videoHeight));
            }

            // A new size or a rotation set since the last build rebuilds the quad.
            if (builtWidth != width || builtHeight != height || builtRotate != videoRotate) {
                // The built fields start at 0, so the first call with a non-zero size always
                // builds the quad.
                updateVideoSize(width, height);
            }
        }

        @Override
        public void setVideoRotate(int rotate) {
            if (DesktopTextureView.LOG.isDebugEnabled()) {
                DesktopTextureView.LOG.debug("DesktopGLSurfaceRenderer::setVideoRotate rotate:" + rotate);
            }

            synchronized (this) {
                // This takes effect at the next setVideoSize; the current quad is not rebuilt
                // here.
                videoRotate = rotate;
            }
        }

        @Override
        public void setOffsetAndScale(float dx, float dy, float scale) {
            synchronized (this) {
                offsetX = dx;
                offsetY = dy;
                this.scale = scale;
            }

            // Redraws at once, so the new placement shows even when no new frame arrives.
            view.requestRender();
        }
    }
