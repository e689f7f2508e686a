package com.galsario.airplay;

/**
 * Holder for integer resource identifiers; it declares no constants.
 */
public final class ResInteger {
}
