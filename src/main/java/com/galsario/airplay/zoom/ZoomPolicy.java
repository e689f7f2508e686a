/*
 * Sets a model's min zoom, scale and offset from the view and content sizes.
 */
package com.galsario.airplay.zoom;

public interface ZoomPolicy {
    void apply(ZoomModel model, int viewWidth, int viewHeight, int contentWidth, int contentHeight);
}
