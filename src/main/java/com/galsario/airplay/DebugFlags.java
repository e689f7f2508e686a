/*
 * Holds a single compile-time debug switch, currently set to false.
 */
package com.galsario.airplay;

public final class DebugFlags {

    public static final boolean DEBUG = false;
}
