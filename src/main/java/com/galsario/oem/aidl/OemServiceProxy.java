/*
 * Turns each IOemService call into one blocking Binder transaction on the remote binder. Every
 * method builds its request with one of the two obtain helpers, adds its own arguments, and passes
 * the parcel to call. call performs the transaction, rethrows any exception the reply carries and
 * recycles both parcels. Only getVersion and getStatus use the string that call returns.
 */
package com.galsario.oem.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Client side of IOemService. Each call writes the interface token and its arguments in the order
 * OemServiceStub reads them, transacts with the stub's code and waits for the reply.
 */
public class OemServiceProxy implements IOemService {

    /**
     * Written as the interface token at the head of every request parcel this proxy builds.
     */
    private static final String DESCRIPTOR = "com.galsario.m360.oem.IOemService";

    /**
     * Binder that every transaction goes through; asBinder hands it back unchanged.
     */
    private IBinder remote;

    public OemServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Returns the reply's string; a call with no result gets null, as its reply holds none. */
    private String call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that blocks until the remote side has written the
            // reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply, so readString only
            // runs after a successful call.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are recycled here even when transact or readException throws, so a
            // caller must not touch data once it has passed it in.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Every request starts from here, so the token always comes before the arguments.
     */
    private Parcel obtain() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Shared by attachSurface and detachSurface. For example, sessionId "s1" with no Surface
     * yields the token, then "s1", then 0.
     */
    private Parcel obtain(String sessionId, Surface surface) {
        Parcel data = obtain();
        data.writeString(sessionId);
        // The stub reads a presence int first: 0 for no Surface, 1 when one follows.
        if (surface != null) {
            data.writeInt(1);
            // Flags 0 write the Surface as a plain argument rather than as a return value.
            surface.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        return data;
    }

    @Override
    public void attachSurface(String sessionId, Surface surface) throws RemoteException {
        call(OemServiceStub.TRANSACTION_attachSurface, obtain(sessionId, surface));
    }

    @Override
    public void detachSurface(String sessionId, Surface surface) throws RemoteException {
        call(OemServiceStub.TRANSACTION_detachSurface, obtain(sessionId, surface));
    }

    @Override
    public void start() throws RemoteException {
        call(OemServiceStub.TRANSACTION_start, obtain());
    }

    @Override
    public void stop() throws RemoteException {
        call(OemServiceStub.TRANSACTION_stop, obtain());
    }

    @Override
    public void reset() throws RemoteException {
        call(OemServiceStub.TRANSACTION_reset, obtain());
    }

    @Override
    public void setEnabled(boolean enabled) throws RemoteException {
        Parcel data = obtain();
        // The boolean travels as an int: true writes 1, false writes 0.
        data.writeInt(enabled ? 1 : 0);
        call(OemServiceStub.TRANSACTION_setEnabled, data);
    }

    @Override
    public void startSession(String sessionId) throws RemoteException {
        Parcel data = obtain();
        data.writeString(sessionId);
        call(OemServiceStub.TRANSACTION_startSession, data);
    }

    @Override
    public void stopSession(String hostName) throws RemoteException {
        Parcel data = obtain();
        data.writeString(hostName);
        call(OemServiceStub.TRANSACTION_stopSession, data);
    }

    @Override
    public void setScale(String sessionId, float volume) throws RemoteException {
        Parcel data = obtain();
        data.writeString(sessionId);
        data.writeFloat(volume);
        call(OemServiceStub.TRANSACTION_setScale, data);
    }

    @Override
    public void registerCallback(IOemServiceCallback callback) throws RemoteException {
        Parcel data = obtain();
        // A null callback writes a null binder, so the call still goes through with no callback
        // object attached.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(OemServiceStub.TRANSACTION_registerCallback, data);
    }

    @Override
    public void unregisterCallback(IOemServiceCallback callback) throws RemoteException {
        Parcel data = obtain();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(OemServiceStub.TRANSACTION_unregisterCallback, data);
    }

    @Override
    public void selectDisplay(String deviceName) throws RemoteException {
        Parcel data = obtain();
        data.writeString(deviceName);
        call(OemServiceStub.TRANSACTION_selectDisplay, data);
    }

    @Override
    public void setProfile(String password) throws RemoteException {
        Parcel data = obtain();
        data.writeString(password);
        call(OemServiceStub.TRANSACTION_setProfile, data);
    }

    @Override
    public String getVersion() throws RemoteException {
        // The reply string from call is returned as is.
        return call(OemServiceStub.TRANSACTION_getVersion, obtain());
    }

    @Override
    public String getStatus() throws RemoteException {
        return call(OemServiceStub.TRANSACTION_getStatus, obtain());
    }
}
