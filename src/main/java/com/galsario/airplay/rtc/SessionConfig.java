package com.galsario.airplay.rtc;

/**
 * The no-argument form defaults to encrypted at 1280x720.
 */
public class SessionConfig {

    public String host = null;
    public String password = null;

    public final boolean encrypted;

    public String stunServer = null;
    public String turnServer = null;
    public String preferredCodec = null;

    public int width;
    public int height;

    public boolean sendAudio = false;

    /**
     * rotatedWidth is not stored, so width and height stay 0 here.
     */
    public SessionConfig(String host, String password, boolean encrypted
            , String stunServer, int rotatedWidth, String turnServer) {
        this.host = host;
        this.password = password;
        this.encrypted = encrypted;
        this.stunServer = stunServer;
        this.turnServer = turnServer;
    }

    public SessionConfig() {
        encrypted = true;
        width = 1280;
        height = 720;
    }
}
