/*
 * Pushes the zoom model's offset and scale into the view's renderer each time the model notifies.
 * The cast assumes this observer is registered only on a ZoomModel.
 */
package com.galsario.airplay.player;

import com.galsario.airplay.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

class ZoomObserver implements Observer {
    final DesktopTextureView view;

    ZoomObserver(DesktopTextureView view) {
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        ZoomModel model = (ZoomModel)observable;
        float scale = model.getScale();
        int offsetX = model.getOffsetX();
        int offsetY = model.getOffsetY();
        this.view.renderer.setOffsetAndScale(offsetX, offsetY, scale);
    }
}
