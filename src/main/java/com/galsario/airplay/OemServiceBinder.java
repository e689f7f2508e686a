/*
 * Exposes AirPlayService to external clients through the OEM stub interface. Each call either
 * forwards to a service method, posts a message to the service handler, or reads and writes
 * AppPreferences before applying the value to the service. Registered callbacks live in the
 * service's oemCallbacks list, and every access to it locks that list. A newly registered callback
 * immediately receives the current state and every open session in sessionMap.
 */
package com.galsario.airplay;

import android.os.RemoteException;
import android.view.Surface;

import com.galsario.oem.aidl.IOemServiceCallback;
import com.galsario.oem.aidl.OemServiceStub;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.remote.utils.StLogger;

class OemServiceBinder extends OemServiceStub {
    final AirPlayService service;

    OemServiceBinder(AirPlayService service) {
        super();
        this.service = service;
    }

    @Override
    public void start() {
        service.sendStartMessage();
    }

    @Override
    public void registerCallback(IOemServiceCallback callback)
            throws RemoteException {
        // Adding the callback and replaying the sessions happen under one lock, so no other thread
        // can change the list while the replay runs. If a call on the callback throws
        // RemoteException, the exception leaves this method and the callback stays registered.
        synchronized (service.oemCallbacks) {
            service.oemCallbacks.add(callback);
            callback.onStatusChanged(service.state.ordinal());
            for (String sessionId : service.sessionMap.keySet()) {
                SessionInfo session = service.sessionMap.get(sessionId);
                String deviceName = session.getDeviceName();
                String id = session.getSessionId();
                callback.onError(id, deviceName, 1);
                callback.onCode(id, session.getFlags());
                // Dimensions and rotation are replayed only for video or mirror sessions. Loudness
                // is sent only when it is above zero, so 0.0 sends nothing. A thumbnail is sent
                // only for a photo session that holds a bitmap.
                if (session.isVideo() || session.isMirror()) {
                    callback.onDimension(id, session.getWidth(),
                            session.getHeight());
                    callback.onEvent(id, session.getRotate());
                }
                if (session.getLoudness() > 0F) {
                    callback.onProgress(id, session.getLoudness());
                }
                if (session.isPhoto() && session.getBitmap() != null) {
                    callback.onThumbnail(id, session.getBitmap());
                }
            }
        }
    }

    @Override
    public void startSession(String sessionId) {
        AirPlayService.LOG.verbose("IOemService::stopSession sessionId:" + sessionId);
        service.stopSessionImmediately(sessionId);
    }

    @Override
    public void setScale(String sessionId, float volume) {
        AirPlayService.LOG.verbose("IOemService::setSessionVolume volume:" + volume
                + " sessionId:" + sessionId);
        service.setVolume(sessionId, volume);
    }

    @Override
    public void attachSurface(String sessionId, Surface surface) {
        AirPlayService.LOG.verbose("IOemService::attachSurface sessionId:" + sessionId);
        service.setSurface(sessionId, surface);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled raises the shared StLogger to debug level and turns external logging on;
        // disabled drops it to info level and turns external logging off.
        if (enabled) {
            StLogger.setLogLevel(StLogger.LEVEL_DEBUG);
            StLogger.setExternalLogEnabled(true);
        } else {
            StLogger.setLogLevel(StLogger.LEVEL_INFO);
            StLogger.setExternalLogEnabled(false);
        }
    }

    @Override
    public void stop() {
        service.sendStopMessage();
    }

    @Override
    public void unregisterCallback(IOemServiceCallback callback) {
        synchronized (service.oemCallbacks) {
            service.oemCallbacks.remove(callback);
        }
    }

    @Override
    public void stopSession(String hostName) {
        AirPlayService.LOG.verbose("IOemService::bonjourOn");
        // hostName is stored before the restart message is posted, so the service handler sees the
        // new value when it processes COMMAND_RESTART.
        service.hostName = hostName;
        service.handler
                .obtainMessage(AirPlayService.MSG_SERVICE, AirPlayService.COMMAND_RESTART, 0)
                .sendToTarget();
    }

    @Override
    public void detachSurface(String sessionId, Surface surface) {
        AirPlayService.LOG.verbose("IOemService::detachSurface sessionId:" + sessionId);
        service.clearSurface(sessionId, surface);
    }

    @Override
    public void reset() {
        AirPlayService.LOG.verbose("IOemService::bonjourOff");
        // Only unregisters the Bonjour service; sessions and the service state are left as they
        // are.
        service.bonjourService.unregister();
    }

    @Override
    public void selectDisplay(String deviceName) {
        // The name is persisted first and then passed to the restart, so the stored name and the
        // running name match.
        AppPreferences prefs = new AppPreferences(
                service.getApplicationContext());
        prefs.setDeviceName(deviceName);
        service.sendRestartMessage(deviceName);
    }

    @Override
    public String getStatus() {
        // Returns the device name saved in preferences, not a value read from the running service.
        AppPreferences prefs = new AppPreferences(
                service.getApplicationContext());
        return prefs.getDeviceName();
    }

    @Override
    public void setProfile(String password) {
        // Persists the password, then applies it to the running service.
        AppPreferences prefs = new AppPreferences(
                service.getApplicationContext());
        prefs.setDevicePassword(password);
        service.setPassword(password);
    }

    @Override
    public String getVersion() {
        // Returns the password that setProfile saved in preferences.
        AppPreferences prefs = new AppPreferences(
                service.getApplicationContext());
        return prefs.getDevicePassword();
    }
}
