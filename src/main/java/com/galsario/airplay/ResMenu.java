package com.galsario.airplay;

/**
 * Integer identifier of the main activity's menu resource.
 */
public final class ResMenu {
        public static final int activity_main=0x7f0b0000;
}
