/*
 * Holds the settings for one signaling session: the device identity, server addresses, whether the
 * device is discoverable, and the video size.
 */
package com.galsario.airplay.rtc;

/**
 * The no-argument form defaults to discoverable at 1280x720.
 */
public class SessionConfig {

    public String deviceName = null;
    public String password = null;

    /**
     * Final, so each constructor sets it exactly once.
     */
    public final boolean discoverable;

    public String wsUrl = null;
    public String turnServer = null;
    public String protocol = null;

    public int width;
    public int height;

    public boolean sendAudio = false;

    /**
     * Width, height, protocol and sendAudio keep their field defaults here, so width and height
     * stay 0.
     */
    public SessionConfig(String deviceName, String password, boolean discoverable
            , String wsUrl, int rotatedWidth, String turnServer) {
        this.deviceName = deviceName;
        this.password = password;
        this.discoverable = discoverable;
        this.wsUrl = wsUrl;
        this.turnServer = turnServer;
    }

    public SessionConfig() {
        discoverable = true;
        width = 1280;
        height = 720;
    }
}
