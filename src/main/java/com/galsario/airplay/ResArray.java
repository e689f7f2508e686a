/*
 * Integer identifiers of the array resources behind the device resolution preference.
 */
package com.galsario.airplay;

public final class ResArray {
        public static final int preference_device_resolution_list=0x7f060000;
        public static final int preference_device_resolution_value=0x7f060001;
}
