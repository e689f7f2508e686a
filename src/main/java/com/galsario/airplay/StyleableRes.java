/*
 * Holds the attribute ids for the StAppTheme styleable and the index of each attribute within that
 * array.
 */
package com.galsario.airplay;

/**
 *  wrapper for styleable resource ids.
 */
public final class StyleableRes {
    public static final int[] StAppTheme={
            0x7f010000, 0x7f010001
    };
    public static final int StAppTheme_StProductName=1;
    public static final int StAppTheme_StTitleBackground=0;
}
