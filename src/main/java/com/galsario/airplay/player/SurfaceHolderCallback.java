/*
 * When the view's surface is destroyed, asks each existing sink to remove its renderer surface
 * under tag "0" and clears the view's matching active flag. Creation and size changes are ignored.
 */
package com.galsario.airplay.player;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
    final DesktopTextureView view;

    SurfaceHolderCallback(DesktopTextureView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(this.view.nativeCallback != null) {
            this.view.nativeCallback.removeSurface("0", this.view.renderer.getPrimarySurface());
            this.view.nativeSurfaceActive = false;
        }

        // mediaCodecCallback is null when decoding is disabled, so then only the native sink is
        // torn down.
        if(this.view.mediaCodecCallback != null) {
            this.view.mediaCodecCallback.removeSurface("0", this.view.renderer.getSecondarySurface());
            this.view.mediaCodecSurfaceActive = false;
        }

    }
}
