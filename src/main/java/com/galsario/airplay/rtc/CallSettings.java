/*
 * A value object whose four fields are final and set once in the constructor.
 */
package com.galsario.airplay.rtc;

/**
 * Settings PeerConnectionClient reads when it creates its factory.
 */
public class CallSettings {

    public final boolean videoCallEnabled;
    /**
     * The codec names are stored as given; nothing here checks them.
     */
    public final String videoCodec;
    public final String audioCodec;
    public final boolean videoCodecHwAcceleration;

    public CallSettings(boolean videoCallEnabled, String videoCodec, String audioCodec, boolean videoCodecHwAcceleration) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }
}
