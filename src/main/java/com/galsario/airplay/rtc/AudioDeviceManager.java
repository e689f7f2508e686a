package com.galsario.airplay.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.galsario.remote.utils.StLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Saves the audio mode, speakerphone and mute state on start and restores them on stop. The
 * routing offers either the wired headset or the speakerphone, never both.
 */
public class AudioDeviceManager {
    private static final String TAG = "ST-M360-RTCAudioManager";

    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    private final Context context;
    private boolean active = false;
    /**
     * This stays invalid until start records the real mode.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn = false;
    private boolean savedMicrophoneMute = false;
    /**
     * Used whenever no wired headset is plugged in.
     */
    private final AudioDevice defaultDevice = AudioDevice.SPEAKER_PHONE;
    private final Set<AudioDevice> availableDevices = new HashSet<>();
    private final Runnable audioStateListener;
    AudioDevice selectedDevice;
    private AudioManager audioManager;
    private BroadcastReceiver headsetReceiver;

    private AudioDeviceManager(Context context, Runnable audioStateListener) {
        this.context = context;
        this.audioStateListener = audioStateListener;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * @return a new AudioDeviceManager
     */
    public static AudioDeviceManager create(Context context, Runnable audioStateListener) {
        return new AudioDeviceManager(context, audioStateListener);
    }

    /**
     * Sets the speakerphone state if it differs from the current one.
     */
    private void setSpeakerphone(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Sets the microphone mute state if it differs from the current one.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    final void updateDevices(boolean isWiredHeadsetPlugged) {
        // The set always holds exactly one device afterwards. selectAudioDevice asserts
        // membership, so the set must be refilled before selecting.
        availableDevices.clear();

        // Update device list and state according to whether a wired headset is plugged in.
        if (isWiredHeadsetPlugged) {
            availableDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            availableDevices.add(AudioDevice.SPEAKER_PHONE);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("audioDevices: " + availableDevices);
        }

        // Switch to correct audio device given the list of available audio devices.
        if (isWiredHeadsetPlugged) {
            // The headset, when plugged in, always takes priority over the default.
            selectAudioDevice(AudioDevice.WIRED_HEADSET);
        } else {
            selectAudioDevice(defaultDevice);
        }
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * A new receiver is registered on each start. stop unregisters it.
     */
    private void registerHeadsetReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetReceiver = new HeadsetPlugReceiver(this);
        context.registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver() {
        context.unregisterReceiver(headsetReceiver);
        headsetReceiver = null;
    }

    @Deprecated
    private boolean isWiredHeadsetPlugged() {
        return audioManager.isWiredHeadsetOn();
    }

    private void notifyStateChanged() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onAudioManagerChangedState: devices=" + availableDevices + ", selected=" + selectedDevice);
        }
        if (audioStateListener != null) {
            audioStateListener.run();
        }
    }

    public void start() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("init");
        }

        // Repeated calls while active do nothing, so the saved state is not overwritten.
        if (active) {
            return;
        }

        // store current audio state so we can restore it when stop() is called.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();

        // request audio focus before making any device switch
        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Focus is requested with no listener, and a denied request does not stop start.
        if ((result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) && (LOG.isDebugEnabled())) {
            LOG.debug("requestAudioFocus granted");
        }

        // Use the normal audio mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // Select the initial device from the wired headset state.
        updateDevices(isWiredHeadsetPlugged());

        // Register receiver for broadcast intents related to adding/removing a
        // wired headset.
        registerHeadsetReceiver();

        // Set last, so stop does nothing unless start ran through.
        active = true;
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public void selectAudioDevice(AudioDevice device) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("setAudioDevice(device=" + device + ")");
        }
        // Before any updateDevices call the set is empty, so every selection throws.
        if (!availableDevices.contains(device)) {
            throw new AssertionError("Such audio device not in Set");
        }
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphone(true);
                selectedDevice = AudioDevice.SPEAKER_PHONE;
                break;
            case WIRED_HEADSET:
                setSpeakerphone(false);
                selectedDevice = AudioDevice.WIRED_HEADSET;
                break;
            default:
                if (LOG.isErrorEnabled()) {
                    LOG.error("Invalid audio device selection");
                }
                break;
        }
        // The listener runs on every selection, even when the device is unchanged.
        notifyStateChanged();
    }

    public void stop() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("close");
        }
        // Unregistering requires the receiver from start, so stop is a no-op unless active.
        if (!active) {
            return;
        }

        // Restore previously stored audio states.
        unregisterHeadsetReceiver();
        // The saved states are restored before audio focus is given up.
        setSpeakerphone(savedSpeakerphoneOn);
        setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        // Abandon audio focus. Gives the previous focus owner, if any, focus.
        audioManager.abandonAudioFocus(null);

        active = false;
    }

    /**
     * Gets the current set of available audio devices.
     */
    public Set<AudioDevice> getAvailableDevices() {
        // Returns a read-only snapshot that later device updates do not change.
        return Collections.unmodifiableSet(new HashSet<>(availableDevices));
    }

    /**
     * @return the currently selected audio device
     */
    public AudioDevice getSelectedDevice() {
        // This is null until the first selection.
        return selectedDevice;
    }
}
