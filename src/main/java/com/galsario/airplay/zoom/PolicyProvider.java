/*
 * Supplies the ZoomPolicy that ZoomModel.applyPolicy runs on each size change.
 */
package com.galsario.airplay.zoom;

public interface PolicyProvider {
    ZoomPolicy getPolicy();
}
