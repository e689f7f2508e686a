/*
 * Holds the integer ids of the three preference XML resources as fixed constants.
 */
package com.galsario.airplay;

/**
 *  wrapper for xml resource ids.
 */
public final class PreferenceRes {
    public static final int preference_about=0x7f050000;
    public static final int preference_general=0x7f050001;
    public static final int preference_header=0x7f050002;
}
