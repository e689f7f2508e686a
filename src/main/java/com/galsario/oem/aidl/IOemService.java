/*
 * Declares the operations a client can call on the service across Binder. They cover session
 * control keyed by a session id string, surface attach and detach, start, stop, reset and enable,
 * a scale value, callback registration and two string queries; OemServiceStub decodes each
 * incoming call and dispatches it here.
 */
package com.galsario.oem.aidl;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface IOemService extends IInterface {

    void attachSurface(String sessionId, Surface surface) throws RemoteException;

    void detachSurface(String sessionId, Surface surface) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void reset() throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    void startSession(String sessionId) throws RemoteException;

    void stopSession(String hostName) throws RemoteException;

    void setScale(String sessionId, float volume) throws RemoteException;

    /**
     * The callback travels as a strong binder, and OemServiceStub converts it back into an
     * IOemServiceCallback before this method sees it.
     */
    void registerCallback(IOemServiceCallback callback) throws RemoteException;

    void unregisterCallback(IOemServiceCallback callback) throws RemoteException;

	void selectDisplay(String deviceName) throws RemoteException;

    void setProfile(String password) throws RemoteException;

    String getVersion() throws RemoteException;

    String getStatus() throws RemoteException;
}
