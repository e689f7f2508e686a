/*
 * Holds the state of one AirPlay session: ids, device name, size, rotation, loudness, a bitmap and
 * a bit set of media kinds. OemServiceBinder reads it to replay session state to a new callback.
 * It sends the flags as one int and uses isVideo, isMirror and isPhoto to choose which details to
 * send.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

/**
 * A class contain AirPlay session information.
 */
@SuppressWarnings("unused")
public class SessionInfo {
    /**
     * Each media kind has its own bit, so kinds combine; for example, audio plus mirror gives
     * flags 0x9.
     */
    private static final int FLAG_AUDIO = 0x00000001;
    private static final int FLAG_VIDEO = 0x00000002;
    private static final int FLAG_PHOTO = 0x00000004;
    private static final int FLAG_MIRROR = 0x00000008;
    private String sessionId;
    private String deviceId;
    private String deviceName;
    private int width;
    private int height;
    private int rotate;
    private int flags;
    private float loudness;
    private Bitmap bitmap;

    @SuppressWarnings("SameParameterValue")
    public SessionInfo(String sessionId, String deviceId, String deviceName) {
        setFlags(0);
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    /**
     * Sets only the flags; the session id, device id and device name stay null.
     */
    public SessionInfo(int flags) {
        setFlags(flags);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setLoudness(float loudness) {
        this.loudness = loudness;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Sets or clears one bit without touching the others; for example, flags 0x3 with
     * setAudio(false) becomes 0x2. The video, photo and mirror setters work the same way.
     */
    public void setAudio(boolean audio) {
        if (audio) {
            flags |= FLAG_AUDIO;
        } else {
            flags &= ~FLAG_AUDIO;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setVideo(boolean video) {
        if (video) {
            flags |= FLAG_VIDEO;
        } else {
            flags &= ~FLAG_VIDEO;
        }
    }

    /**
     * Replaces every bit at once, so it also clears kinds set earlier through the individual
     * setters.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setPhoto(boolean photo) {
        if (photo) {
            flags |= FLAG_PHOTO;
        } else {
            flags &= ~FLAG_PHOTO;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setMirror(boolean mirror) {
        if (mirror) {
            flags |= FLAG_MIRROR;
        } else {
            flags &= ~FLAG_MIRROR;
        }
    }

    public float getLoudness() {
        return loudness;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * All flag bits are low positive values, so the greater-than-zero test is the same as a
     * non-zero test.
     */
    public boolean isAudio() {
        return (flags & FLAG_AUDIO) > 0;
    }

    public boolean isVideo() {
        return (flags & FLAG_VIDEO) > 0;
    }

    public boolean isPhoto() {
        return (flags & FLAG_PHOTO) > 0;
    }

    public boolean isMirror() {
        return (flags & FLAG_MIRROR) > 0;
    }

    /**
     * False only when none of the four bits is set, for example after the flags are set to 0.
     */
    public boolean hasMedia() {
        return isAudio() || isVideo() || isPhoto() || isMirror();
    }

    @Override
    public String toString() {
        // The text does not include size or rotation.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<");
        sbuf.append(Integer.toHexString(hashCode()));
        sbuf.append(" sessionId:" + sessionId);
        sbuf.append(" deviceId:" + deviceId);
        sbuf.append(" deviceName:" + deviceName);
        sbuf.append(" audio:" + isAudio());
        sbuf.append(" video:" + isVideo());
        sbuf.append(" photo:" + isPhoto());
        sbuf.append(" mirror:" + isMirror());
        sbuf.append(" bitmap:" + bitmap);
        sbuf.append(" loudness:" + loudness);
        sbuf.append(">");
        return sbuf.toString();
    }
}
