/*
 * Handles messages from the AirPlay layer on a looper thread, updating the shared AirPlayService
 * state, its listener lists and the per-device session records. Each handleMessage call first
 * reads deviceId and deviceName from the message bundle, looks up that device's session and
 * derives sessionKey. It stores these in instance fields that addConnection and delConnection then
 * read, so those two must only run after that preamble within the same message. message.what picks
 * the feature group (service, audio, mirror, photo, video, RTC), arg1 picks the event, and arg2,
 * obj and bundle extras carry the payload. Service flags are changed under the lock of the
 * matching listener list, and session changes are forwarded to the service's notifyOem methods
 * keyed by sessionKey.
 */
package com.galsario.airplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsario.airplay.config.BitmapLoader;
import com.galsario.airplay.player.SurfaceCallbackMediaCodec;
import com.galsario.airplay.player.SurfaceCallbackNative;
import com.galsario.airplay.player.TextureSurfaceSink;

import java.nio.ByteBuffer;
import java.util.UUID;

final class AirPlayServiceHandler extends Handler
{
    /**
     * The service whose maps, flags and listener lists this handler reads and writes; it is also
     * the target of every notifyOem call.
     */
    final AirPlayService service;
    /**
     * Scratch fields rewritten at the start of each handleMessage call and read by addConnection
     * and delConnection; they describe only the message currently being handled.
     */
    Bundle messageData;
    String deviceId;
    String deviceName;
    String sessionKey;
    SessionInfo sessionState;
    /**
     * Set by addConnection; declared with the common TextureSurfaceSink type so that either
     * decoder variant can be held.
     */
    TextureSurfaceSink surfaceCallback;

    /**
     * Messages run one at a time on the thread of the given looper, so the scratch fields belong
     * to a single message while it is handled.
     */
    public AirPlayServiceHandler(AirPlayService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    /**
     * Registers the current message's device. It creates a SessionInfo only when none was found,
     * puts it into sessionMap under deviceId on every call, maps sessionKey back to deviceId, then
     * makes sure a surface callback exists for sessionKey. A connect (state 1) is reported to the
     * OEM side only for a newly created session, so calling this again for a known device does not
     * announce it twice.
     */
    private synchronized void addConnection()
    {
        boolean connect = false;
        AirPlayService.LOG.info("AirPlayService::addConnection+");
        if (sessionState == null)
        {
            AirPlayService.LOG.info("AirPlayService::addConnection+ new SessionState");
            // The session id given here is sessionKey, so a new device's key is the name-based
            // UUID computed in handleMessage.
            sessionState = new SessionInfo(sessionKey, deviceId, deviceName);
            connect = true;
        }
        service.sessionMap.put(deviceId, sessionState);
        service.sessionKeys.put(sessionKey, deviceId);
        // render mode 1 uses MediaCodec, anything else the native decoder
        if (service.renderMode == 1)
        {
            // A callback already stored for the key is reused, not replaced; the cast requires the
            // stored object to be of the class that matches the current renderMode.
            surfaceCallback = (SurfaceCallbackMediaCodec) service.surfaceCallbacks.get(sessionKey);
            if (surfaceCallback == null)
            {
                surfaceCallback = new SurfaceCallbackMediaCodec(sessionKey, service.videoSizeCallback);
                service.surfaceCallbacks.put(sessionKey, surfaceCallback);
            }
        }
        else
        {
            surfaceCallback = (SurfaceCallbackNative) service.surfaceCallbacks.get(sessionKey);
            if (surfaceCallback == null)
            {
                surfaceCallback = new SurfaceCallbackNative(sessionKey, service.videoSizeCallback);
                service.surfaceCallbacks.put(sessionKey, surfaceCallback);
            }
        }

        if (connect)
            service.notifyOemDeviceConnect(sessionKey, deviceName, 1);
        AirPlayService.LOG.info("AirPlayService::addConnection-");
    }

    /**
     * Tears down the current message's device in a fixed order: report disconnect (state 0),
     * detach the surface for deviceId, drop the callback, key and session entries, then stop the
     * native session. The disconnect is reported before anything is removed, and the sessionState
     * field is left as it is until the next message re-reads sessionMap.
     */
    private synchronized void delConnection()
    {
        AirPlayService.LOG.info("AirPlayService::delConnection+");
        service.notifyOemDeviceConnect(sessionKey, deviceName, 0);
        if (service.renderMode == 1)
        {
            SurfaceCallbackMediaCodec oldCallback = (SurfaceCallbackMediaCodec) service.surfaceCallbacks.get(sessionKey);
            if (oldCallback != null)
                oldCallback.setSurface(deviceId, null);
        }
        else
        {
            SurfaceCallbackNative oldCallback = (SurfaceCallbackNative) service.surfaceCallbacks.get(sessionKey);
            if (oldCallback != null)
                oldCallback.setSurface(deviceId, null);
        }
        service.surfaceCallbacks.remove(sessionKey);
        service.sessionKeys.remove(sessionKey);
        service.sessionMap.remove(deviceId);
        // The native session stop comes last, after every map entry for the device is gone.
        AirPlay.stopSession(deviceId);
        AirPlayService.LOG.info("AirPlayService::delConnection-");
    }

    @Override
    public void handleMessage(Message message)
    {
        // Message.getData creates an empty Bundle when none was attached, so a message without
        // extras yields null deviceId and deviceName.
        messageData = message.getData();
        deviceId = messageData.getString("deviceId");
        deviceName = messageData.getString("deviceName");
        sessionKey = null;
        sessionState = service.sessionMap.get(deviceId);
        if (sessionState != null)
        {
            // A known device reuses its stored session id as the key.
            sessionKey = sessionState.getSessionId();
            // A name is filled in only when the stored one is missing and the message carries one;
            // an existing name is never overwritten.
            if (sessionState.getDeviceName() == null && deviceName != null)
                sessionState.setDeviceName(deviceName);
        }
        else if (deviceId != null)
        {
            // An unknown device gets a name-based (MD5, version 3) UUID built from its id bytes,
            // so the same deviceId always maps to the same key, before and after addConnection
            // stores it. If deviceId is also null, sessionKey stays null.
            sessionKey = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
        }
        // arg1 values not listed under a group are ignored without a log entry.
        switch (message.what)
        {
            // Server lifecycle: start, stop and device registration go straight to the service,
            // while 4 and 5 add and remove the connection for the message's device.
            case AirPlayService.MSG_SERVICE:
                switch (message.arg1)
                {
                    case AirPlayService.COMMAND_START:
                        AirPlayService.LOG.info("AirPlayService::handleMessage SERVER_START");
                        service.start();
                        break;
                    case AirPlayService.COMMAND_STOP:
                        AirPlayService.LOG.info("AirPlayService::handleMessage SERVER_STOP");
                        service.stop();
                        break;
                    case AirPlayService.COMMAND_RESTART:
                        AirPlayService.LOG.info("AirPlayService::handleMessage SERVER_REG");
                        service.registerDevice();
                        break;
                    case 4:
                        AirPlayService.LOG.info("AirPlayService::handleMessage SERVER_CONNECTED deviceName:" + deviceName + "decoder type: " + service.renderMode);
                        addConnection();
                        break;
                    case 5:
                        AirPlayService.LOG.info("AirPlayService::handleMessage SERVER_DISCONNECTED deviceName:" + deviceName);
                        delConnection();
                        break;
                }
                break;
            case AirPlayService.MSG_AUDIO:
                switch (message.arg1)
                {
                    case 1:
                        AirPlayService.LOG.info("AirPlayService::handleMessage AUDIO_START");
                        // audioStarted is set under the audio listener lock before onStart, so a
                        // listener reading it during onStart sees true.
                        synchronized(service.audioListeners)
                        {
                            service.audioStarted = true;
                            for (AudioListener listener : service.audioListeners)
                                listener.onStart();
                        }
                        // Service state is refreshed after the flag changes and before the session
                        // is touched.
                        service.updateServiceState();
                        // An audio start from an unregistered device registers the connection;
                        // as with mirroring, addConnection sets sessionState before the check.
                        if (sessionState == null)
                            addConnection();
                        if (sessionState != null) {
                            // Because the connection step runs first, a device's first audio start
                            // reports both the connect and the audio session state.
                            sessionState.setAudio(true);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 2:
                        AirPlayService.LOG.info("AirPlayService::handleMessage AUDIO_STOP");
                        synchronized(service.audioListeners)
                        {
                            // Cover and metadata are cleared inside the same lock and before
                            // onStop, so a listener reading them in onStop already sees null.
                            service.coverBitmap = null;
                            service.metadataAlbum = null;
                            service.metadataArtist = null;
                            service.metadataName = null;
                            service.audioStarted = false;
                            for (AudioListener listener : service.audioListeners)
                                listener.onStop();
                        }
                        service.updateServiceState();
                        if (sessionState != null)
                        {
                            sessionState.setAudio(false);
                            // Loudness is reset to 0 when audio stops, and the OEM side receives
                            // the session with both changes.
                            sessionState.setLoudness(0.0f);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 3:
                    {
                        AirPlayService.LOG.info("AirPlayService::handleMessage AUDIO_COVER");
                        ByteBuffer buffer = (ByteBuffer) message.obj;
                        // Rewinding moves the buffer position back to 0, so decoding reads the
                        // whole image whatever earlier reads left.
                        buffer.rewind();
                        synchronized (service.audioListeners) {
                            // The larger display dimension is used for both bounds, so portrait
                            // and landscape give the same limit: a 1080x1920 display passes 1920
                            // and 1920.
                            service.coverBitmap = BitmapLoader.decodeSampledBuffer(
                                    buffer, Math.max(service.displayMetrics.widthPixels, service.displayMetrics.heightPixels),
                                    Math.max(service.displayMetrics.widthPixels, service.displayMetrics.heightPixels));
                            if (AirPlayService.LOG.isDebugEnabled())
                                AirPlayService.LOG.debug(String.format("Got audio cover art %dx%d",
                                        service.coverBitmap.getWidth(), service.coverBitmap.getHeight()));
                            for (AudioListener listener : service.audioListeners)
                                listener.onCover(service.coverBitmap);
                        }
                        break;
                    }
                    case 4:
                    {
                        // The metadata text comes from the bundle's "other" entry; obj is only
                        // logged.
                        String newdata = messageData.getString("other");
                        AirPlayService.LOG.info("AirPlayService::handleMessage AUDIO_META name: " + newdata + " obj: " + message.obj);
                        synchronized (service.audioListeners) {
                            // arg2 picks the field. Other values change no field, but listeners
                            // are still called with the bundle's "other" string.
                            switch (message.arg2) {
                                case AirPlayService.METADATA_NAME:
                                    service.metadataName = newdata;
                                    break;
                                case AirPlayService.METADATA_ARTIST:
                                    service.metadataArtist = newdata;
                                    break;
                                case AirPlayService.METADATA_ALBUM:
                                    service.metadataAlbum = newdata;
                                    break;
                            }
                            for (AudioListener listener : service.audioListeners)
                                listener.onMetadata(message.arg2, newdata);
                        }
                        break;
                    }
                    case 5: {
                        int db = message.arg2;
                        // Maps the integer decibel value in arg2 to a linear factor of 2^(db/10),
                        // so every -10 dB halves it: db 0 gives 1.0, -10 gives 0.5, -20 gives 0.25
                        // and +10 gives 2.0. The factor is stored and sent only when a session
                        // exists.
                        float loudness = (float) Math.pow(2.0, db / 10.0f);
                        AirPlayService.LOG.info("AirPlayService::handleMessage AUDIO_VOLUME db:" + db + " loudness:" + loudness);
                        if (sessionState != null) {
                            sessionState.setLoudness(loudness);
                            service.notifyOemVolumeChange(sessionKey, loudness);
                        }
                        break;
                    }
                    case 6: {
                        // Cloned so the array passed on is a separate copy from message.obj.
                        byte[] buffer = ((byte[])message.obj).clone();
                        // The bundle describes the PCM block. The values are passed on with
                        // sessionKey in the order pts, num_samples, format, channels, sample_rate,
                        // then the copied buffer, and only for a known session.
                        long pts = messageData.getLong("pts");
                        int format = messageData.getInt("format");
                        int sample_rate = messageData.getInt("sample_rate");
                        int channels = messageData.getInt("channels");
                        int num_samples = messageData.getInt("num_samples");
                        if (sessionState != null)
                            service.notifyOemAudioRecord(sessionKey, pts, num_samples, format, channels, sample_rate, buffer);
                        break;
                    }
                }
                break;
            case AirPlayService.MSG_MIRROR:
                switch (message.arg1)
                {
                    case 1:
                        AirPlayService.LOG.info("AirPlayService::handleMessage MIRROR_START");
                        synchronized(service.mirrorListeners)
                        {
                            service.mirrorStarted = true;
                            for (MirrorListener listener : service.mirrorListeners)
                                listener.onStart();
                        }
                        // onDisplayStart runs for mirror, photo and video starts but not for
                        // audio.
                        service.onDisplayStart();
                        service.updateServiceState();
                        if (sessionState == null)
                            addConnection();
                        if (sessionState != null)
                        {
                            sessionState.setMirror(true);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 5:
                        // width in the high 16 bits, height in the low 16 bits
                        service.mirrorWidth = (message.arg2 & 0xffff0000) >> 16;
                        service.mirrorHeight = (message.arg2 & 0x0000ffff);
                        AirPlayService.LOG.info("AirPlayService::handleMessage MIRROR_RESIZE width:" + service.mirrorWidth + " height:" + service.mirrorHeight);
                        synchronized(service.mirrorListeners)
                        {
                            for (MirrorListener listener : service.mirrorListeners)
                                listener.onResize(service.mirrorWidth, service.mirrorHeight);
                        }
                        // The service fields and listeners are updated regardless, but the session
                        // and the OEM side only when a session exists.
                        if (sessionState != null) {
                            sessionState.setSize(service.mirrorWidth, service.mirrorHeight);
                            service.notifyOemVideoResize(sessionKey, service.mirrorWidth, service.mirrorHeight);
                        }
                        break;
                    case 6:
                        service.mirrorRotate = message.arg2;
                        AirPlayService.LOG.info("AirPlayService::handleMessage MIRROR_ROTATE rotate:" + service.mirrorRotate);
                        synchronized(service.mirrorListeners)
                        {
                            for (MirrorListener listener : service.mirrorListeners)
                                listener.onRotate(service.mirrorRotate);
                        }
                        if (sessionState != null) {
                            sessionState.setRotate(service.mirrorRotate);
                            service.notifyOemVideoRotate(sessionKey, service.mirrorRotate);
                        }
                        break;
                    case 4:
                        // Only an arg2 of 1 means paused; any other value means resumed.
                        boolean isPaused = (message.arg2 == 1);
                        AirPlayService.LOG.info("AirPlayService::handleMessage MIRROR_PAUSE isPaused:"+isPaused);
                        // Listeners are called before mirrorPaused changes, so during onPause the
                        // field still holds the previous state.
                        synchronized(service.mirrorListeners)
                        {
                            for (MirrorListener listener : service.mirrorListeners)
                                listener.onPause(isPaused);
                            service.mirrorPaused = isPaused;
                        }
                        break;
                    case 2:
                        AirPlayService.LOG.info("AirPlayService::handleMessage MIRROR_STOP");
                        // Listeners run before the reset, so onStop can still read the last mirror
                        // size; size, started and paused are then cleared together under the lock.
                        synchronized(service.mirrorListeners)
                        {
                            for (MirrorListener listener : service.mirrorListeners)
                                listener.onStop();
                            service.mirrorWidth = 0;
                            service.mirrorHeight = 0;
                            service.mirrorStarted = false;
                            service.mirrorPaused = false;
                        }
                        service.updateServiceState();
                        if (sessionState != null)
                        {
                            // The session size is zeroed along with the mirror flag before the OEM
                            // side is told.
                            sessionState.setSize(0, 0);
                            sessionState.setMirror(false);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                }
                break;
            case AirPlayService.MSG_PHOTO:
                switch (message.arg1)
                {
                    case 1:
                        AirPlayService.LOG.info("AirPlayService::handleMessage PHOTO_START");
                        synchronized(service.photoListeners)
                        {
                            service.photoStarted = true;
                            for (PhotoListener listener : service.photoListeners)
                                listener.onStart();
                        }
                        service.onDisplayStart();
                        service.updateServiceState();
                        if (sessionState == null)
                            addConnection();
                        if (sessionState != null)
                        {
                            sessionState.setPhoto(true);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 3:
                        AirPlayService.LOG.info("AirPlayService::handleMessage PHOTO_PLAY");
                        // Decoded with the same rewind and bounds as cover art. The bitmap is kept
                        // on the service, handed to listeners and, for a known session, stored on
                        // it and sent to the OEM side.
                        ByteBuffer data = (ByteBuffer) message.obj;
                        data.rewind();
                        synchronized(service.photoListeners)
                        {
                            service.photoBitmap = BitmapLoader.decodeSampledBuffer(
                                    data, Math.max(service.displayMetrics.widthPixels, service.displayMetrics.heightPixels),
                                    Math.max(service.displayMetrics.widthPixels, service.displayMetrics.heightPixels));
                            for (PhotoListener listener : service.photoListeners)
                                listener.onPhoto(service.photoBitmap);
                        }
                        if (sessionState != null)
                        {
                            sessionState.setBitmap(service.photoBitmap);
                            service.notifyOemPhotoDisplay(sessionKey, service.photoBitmap);
                        }
                        break;
                    case 2:
                        AirPlayService.LOG.info("AirPlayService::handleMessage PHOTO_STOP");
                        synchronized(service.photoListeners)
                        {
                            // photoBitmap is dropped before onStop, so listeners see no current
                            // photo while stopping.
                            service.photoBitmap = null;
                            service.photoStarted = false;
                            for (PhotoListener listener : service.photoListeners)
                                listener.onStop();
                        }
                        service.updateServiceState();
                        if (sessionState != null)
                        {
                            sessionState.setPhoto(false);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                }
                break;
            case AirPlayService.MSG_VIDEO:
                switch (message.arg1)
                {
                    case 1:
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_START");
                        synchronized(service.videoListeners)
                        {
                            service.videoStarted = true;
                            for (VideoListener listener : service.videoListeners)
                                listener.onStart();
                        }
                        service.onDisplayStart();
                        service.updateServiceState();
                        if (sessionState == null)
                            addConnection();
                        if (sessionState != null)
                        {
                            AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_START set video to true");
                            sessionState.setVideo(true);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 4:
                        // width in the high 16 bits, height in the low 16 bits
                        service.videoWidth = (message.arg2 & 0xffff0000) >> 16;
                        service.videoHeight = (message.arg2 & 0x0000ffff);
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_RESIZE width:" + service.videoWidth + " height:" + service.videoHeight);
                        synchronized(service.videoListeners)
                        {
                            for (VideoListener listener : service.videoListeners)
                                listener.onResize(service.videoWidth, service.videoHeight);
                        }
                        if (sessionState != null) {
                            sessionState.setSize(service.videoWidth, service.videoHeight);
                            service.notifyOemVideoResize(sessionKey, service.videoWidth, service.videoHeight);
                        }
                        break;
                    case 5:
                        service.videoRotate = message.arg2;
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_ROTATE rotate:" + service.videoRotate);
                        synchronized(service.videoListeners)
                        {
                            for (VideoListener listener : service.videoListeners)
                                listener.onRotate(service.videoRotate);
                        }
                        if (sessionState != null) {
                            sessionState.setRotate(service.videoRotate);
                            service.notifyOemVideoRotate(sessionKey, service.videoRotate);
                        }
                        break;
                    case 6:
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_LOADING");
                        // Unlike the other video events, the loading notice goes to the OEM side
                        // even without a session, using whatever sessionKey was derived (possibly
                        // null); videoLoading is written outside the listener lock.
                        boolean loading = (message.arg2 == 1);
                        synchronized(service.videoListeners)
                        {
                            for (VideoListener listener : service.videoListeners)
                                listener.onLoading(loading);
                        }
                        service.videoLoading = loading;
                        service.notifyOemVideoLoading(sessionKey, service.videoLoading);
                        break;
                    case 3:
                        boolean isPaused = (message.arg2 == 1);
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_PAUSE isPaused:"+isPaused);
                        // Same order as mirror pause: listeners run first, then videoPaused is
                        // set.
                        synchronized(service.videoListeners)
                        {
                            for (VideoListener listener : service.videoListeners)
                                listener.onPause(isPaused);
                            service.videoPaused = isPaused;
                        }
                        break;
                    case 2:
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_STOP");
                        // Besides size and the started and paused flags, a video stop also clears
                        // videoLoading.
                        synchronized(service.videoListeners)
                        {
                            for (VideoListener listener : service.videoListeners)
                                listener.onStop();
                            service.videoWidth = 0;
                            service.videoHeight = 0;
                            service.videoStarted = false;
                            service.videoPaused = false;
                            service.videoLoading = false;
                        }
                        service.updateServiceState();
                        if (sessionState != null)
                        {
                            sessionState.setSize(0, 0);
                            sessionState.setVideo(false);
                            service.notifyOemSessionState(sessionKey, sessionState);
                        }
                        break;
                    case 7:
                        AirPlayService.LOG.info("AirPlayService::handleMessage VIDEO_DRM");
                        // DRM and new-surface events carry no payload and only forward sessionKey
                        // to the service, with or without a session.
                        service.notifyOemVideoDrm(sessionKey);
                        break;
                    case 8:
                        AirPlayService.LOG.info("AirPlayService::handleMessage NEW_SURFACE");
                        service.notifyOemNeedNewSurface(sessionKey);
                }
                break;
            case AirPlayService.MSG_RTC:
                switch (message.arg1)
                {
                    case 1:
                        if (AirPlayService.LOG.isDebugEnabled()) AirPlayService.LOG.debug("AirPlayService::handleMessage RTC_START");
                        // arg2 is passed to the native layer as its decimal string, so 3 becomes
                        // "3"; the stop call uses the same conversion.
                        AirPlay.onRtcStart(Integer.toString(message.arg2));
                        service.onRtcStarted();
                        service.updateServiceState();
                        break;
                    case 2:
                        if (AirPlayService.LOG.isDebugEnabled()) AirPlayService.LOG.debug("AirPlayService::handleMessage RTC_STOPPED");
                        // The stop reason arrives in obj and must be a String.
                        String reason = (String) message.obj;
                        synchronized(service.rtcListeners)
                        {
                            // Listeners run while rtcStarted is still true. It is cleared
                            // afterwards, before the native stop call.
                            for (RtcListener listener : service.rtcListeners)
                                listener.onStopped(reason);
                            service.rtcStarted = false;
                        }
                        AirPlay.onRtcStop(Integer.toString(message.arg2));
                        service.updateServiceState();
                        break;
                    case 3:
                        if (AirPlayService.LOG.isDebugEnabled()) AirPlayService.LOG.debug("AirPlayService::handleMessage RTC_STOPPED");
                        // Changes no RTC state; it only asks the service for a refresh with a
                        // fixed reason text.
                        service.requestRefresh("DeviceManager kickoff");
                        break;
                    case 4:
                        if (AirPlayService.LOG.isDebugEnabled()) AirPlayService.LOG.debug("AirPlayService::handleMessage RTC_UPDATE");
                        synchronized(service.rtcListeners)
                        {
                            // Unlike the stop path, the flag is set before listeners run, so
                            // onUpdate sees rtcStarted as true.
                            service.rtcStarted = true;
                            for (RtcListener listener : service.rtcListeners)
                                listener.onUpdate();
                        }
                        break;
                }
                break;
            default:
                // Unknown what values are logged as a warning and handed to the base Handler.
                AirPlayService.LOG.warn("Service handle unknown message "+ message.what);
                super.handleMessage(message);
        }
    }
}
