/*
 * Holder for boolean resource identifiers; it declares no constants.
 */
package com.galsario.airplay;

public final class ResBoolean {
}
