/*
 * Service-side dispatcher for IOemService: a concrete subclass implements the operations, and
 * onTransact maps each incoming code to one method after checking the interface token. Every
 * method case writes a no-exception marker to reply once the method returns; getStatus and
 * getVersion then also write their string result. Callback binders arriving for registerCallback
 * and unregisterCallback pass through OemServiceCallbackStub.asInterface, giving the
 * implementation either a local object or a one-way proxy to call back through. asInterface
 * returns the local object in-process or wraps the binder in OemServiceProxy.
 */
package com.galsario.oem.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public abstract class OemServiceStub extends Binder implements IOemService {
    /**
     * Must match the token the client proxy writes; every case's enforceInterface checks against
     * it.
     */
    private static final String DESCRIPTOR = "com.galsario.m360.oem.IOemService";

    /**
     * Fifteen consecutive codes from FIRST_CALL_TRANSACTION to +14, one per interface method; the
     * client proxy must send the same numbers.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 3);

    static final int TRANSACTION_startSession = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_attachSurface = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_detachSurface = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_stopSession = (IBinder.FIRST_CALL_TRANSACTION + 7);

    static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setScale = (IBinder.FIRST_CALL_TRANSACTION + 9);

    static final int TRANSACTION_selectDisplay = (IBinder.FIRST_CALL_TRANSACTION + 10);

    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setProfile = (IBinder.FIRST_CALL_TRANSACTION + 12);

    static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 13);

    static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 14);

    /**
     * Attaching under DESCRIPTOR lets a same-process asInterface call get this object directly,
     * skipping parceling.
     */
    public OemServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IOemService asInterface(android.os.IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IOemService) {
            return (IOemService) iin;
        }

        // Remote binders are wrapped in OemServiceProxy so that calls are marshaled across
        // processes.
        return new OemServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_registerCallback:
            data.enforceInterface(DESCRIPTOR);
            // readStrongBinder returns the caller's callback binder; asInterface turns it into the
            // local callback object when in-process, a proxy otherwise, or null if the binder is
            // null.
            IOemServiceCallback _callback = OemServiceCallbackStub
                    .asInterface(data.readStrongBinder());
            this.registerCallback(_callback);
            // Reached only when the method returns normally; if the method throws, the exception
            // leaves onTransact before this marker is written.
            reply.writeNoException();
            return true;
        case TRANSACTION_unregisterCallback:
            data.enforceInterface(DESCRIPTOR);
            IOemServiceCallback _callback2 = OemServiceCallbackStub
                    .asInterface(data.readStrongBinder());
            this.unregisterCallback(_callback2);
            reply.writeNoException();
            return true;
        case TRANSACTION_start:
            data.enforceInterface(DESCRIPTOR);
            this.start();
            reply.writeNoException();
            return true;
        case TRANSACTION_stop:
            data.enforceInterface(DESCRIPTOR);
            this.stop();
            reply.writeNoException();
            return true;
        case TRANSACTION_startSession: {
            data.enforceInterface(DESCRIPTOR);
            String _sessionId = data.readString();
            this.startSession(_sessionId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_attachSurface: {
            data.enforceInterface(DESCRIPTOR);
            String _sessionId = data.readString();
            Surface _surface;
            // The int flag tells whether a Surface follows: 0 gives null with nothing more read,
            // and any nonzero value means the Surface's parcel form comes next.
            if (0 != data.readInt()) {
                _surface = Surface.CREATOR.createFromParcel(data);
            } else {
                _surface = null;
            }
            this.attachSurface(_sessionId, _surface);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_detachSurface: {
            data.enforceInterface(DESCRIPTOR);
            String _sessionId = data.readString();
            Surface _surface;
            if (0 != data.readInt()) {
                _surface = Surface.CREATOR.createFromParcel(data);
            } else {
                _surface = null;
            }
            this.detachSurface(_sessionId, _surface);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_stopSession:
            data.enforceInterface(DESCRIPTOR);
            String _hostName = data.readString();
            this.stopSession(_hostName);
            reply.writeNoException();
            return true;
        case TRANSACTION_reset:
            data.enforceInterface(DESCRIPTOR);
            reset();
            reply.writeNoException();
            return true;
        // This case has no braces, so its locals live in the switch's own scope; declaring
        // _sessionId here is legal only because the other _sessionId declarations sit inside
        // braced blocks.
        case TRANSACTION_setScale:
            data.enforceInterface(DESCRIPTOR);
            String _sessionId = data.readString();
            float volume = data.readFloat();
            this.setScale(_sessionId, volume);
            reply.writeNoException();
            return true;
        case TRANSACTION_selectDisplay: {
            data.enforceInterface(DESCRIPTOR);
            String _deviceName = data.readString();
            this.selectDisplay(_deviceName);
            reply.writeNoException();
            return true;            
        }
        case TRANSACTION_getStatus: {
            data.enforceInterface(DESCRIPTOR);
            String _status = getStatus();
            reply.writeNoException();
            // The no-exception marker must precede the result, because the reader consumes the
            // marker before the string.
            reply.writeString(_status);
            return true; 
        }
        case TRANSACTION_setProfile: {
            data.enforceInterface(DESCRIPTOR);
            String _password = data.readString();
            setProfile(_password);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getVersion: {
            data.enforceInterface(DESCRIPTOR);
            String _version = getVersion();
            reply.writeNoException();
            reply.writeString(_version);
            return true;
        }
        case TRANSACTION_setEnabled: {
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int counts as true.
            boolean enabled = data.readInt() != 0;
            setEnabled(enabled);
            reply.writeNoException();
            return true;
        }
        }

        // Unlisted codes go to Binder's default handling, which serves framework codes such as
        // dump and otherwise returns false.
        return super.onTransact(code, data, reply, flags);
    }
}
