/*
 * Integer identifiers of the app's animation resources, one constant per named animation.
 */
package com.galsario.airplay;

public final class ResAnim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_out_left=0x7f040001;
        public static final int splash_scale=0x7f040002;
}
