/*
 * Names the two audio outputs a call can be routed to.
 */
package com.galsario.airplay.rtc;

public enum AudioDevice {
    SPEAKER_PHONE, WIRED_HEADSET
}
