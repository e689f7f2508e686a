/*
 * Marks the renderer's secondary frame as ready and requests a render whenever the secondary
 * SurfaceTexture produces an image.
 */
package com.galsario.airplay.player;

import android.graphics.SurfaceTexture;

    class SecondaryFrameListener implements SurfaceTexture.OnFrameAvailableListener {
        final DesktopSurfaceRenderer renderer;

        SecondaryFrameListener(DesktopSurfaceRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Locks on the renderer, because onDrawFrame checks and clears the same flag under
            // that lock.
            synchronized (this.renderer) {
                this.renderer.secondaryFrameReady = true;
                this.renderer.view.requestRender();
            }
        }
    }
