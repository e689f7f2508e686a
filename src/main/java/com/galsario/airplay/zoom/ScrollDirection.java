/*
 * Direction for ZoomModel.scrollByDirection; UNDEFINED only re-clamps the offset under the new
 * padding.
 */
package com.galsario.airplay.zoom;

public enum ScrollDirection {
    UP,
    UNDEFINED,
    DOWN
}
