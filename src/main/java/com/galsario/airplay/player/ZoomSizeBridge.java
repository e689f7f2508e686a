/*
 * Relays renderer size reports to the zoom controller: the surface size becomes the view size and
 * the video size becomes the content size. Each reapplies the zoom policy.
 */
package com.galsario.airplay.player;

class ZoomSizeBridge implements VideoSizeListener {
    final DesktopTextureView view;

    ZoomSizeBridge(DesktopTextureView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        this.view.zoomController.setViewSize(width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        this.view.zoomController.setContentSize(width, height);
    }
}
