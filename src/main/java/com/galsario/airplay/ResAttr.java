/*
 * Integer identifiers of two custom theme attributes; they are listed by name, not by value.
 */
package com.galsario.airplay;

public final class ResAttr {
        public static final int StProductName=0x7f010001;
        public static final int StTitleBackground=0x7f010000;
}
