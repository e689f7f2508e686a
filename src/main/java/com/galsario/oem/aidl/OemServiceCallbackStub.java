/*
 * Receiving side of the callback interface. A concrete subclass implements the IOemServiceCallback
 * methods, and Binder hands incoming transactions to onTransact. onTransact checks the interface
 * token, reads the arguments in the order the proxy wrote them and calls the matching method. The
 * transaction codes are shared with OemServiceCallbackProxy, so both sides must agree on each
 * number. asInterface returns the local object when the binder lives in this process and otherwise
 * wraps it in a proxy.
 */
package com.galsario.oem.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OemServiceCallbackStub extends Binder implements IOemServiceCallback {

    /**
     * Checked by enforceInterface and returned for INTERFACE_TRANSACTION; it must equal the token
     * the proxy writes.
     */
    private static final String DESCRIPTOR = "com.galsario.m360.oem.IOemServiceCallback";

    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION to +10 in an order that differs from
     * the interface's declaration order, which is harmless because only the numbers are matched;
     * changing any value requires the proxy and stub to change together.
     */
    static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onCode = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onDimension = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_onFlagChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 7;

    static final int TRANSACTION_onThumbnail = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_onClosed = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_onFrame = IBinder.FIRST_CALL_TRANSACTION + 10;
    
    public OemServiceCallbackStub() {
        // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
        // asInterface on a same-process binder returns the object itself instead of a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IOemServiceCallback asInterface(android.os.IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) { return null; }
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IOemServiceCallback) {
            return (IOemServiceCallback) iin;
        }
        // A binder from another process has no local interface, so calls go through
        // OemServiceCallbackProxy and cross the process boundary.
        return new OemServiceCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Answers the framework's descriptor query; this is the only case here that writes to
        // reply.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_onProgress: {
            // enforceInterface throws SecurityException when the token in data does not match
            // DESCRIPTOR, so no argument is read from a mismatched parcel.
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            final float volume = data.readFloat();
            // operation
            this.onProgress(sessionId, volume);
            // None of the method cases write a reply, which matches the proxy sending every
            // callback one-way with no reply parcel.
            return true;
        }
        case TRANSACTION_onError: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            final String deviceName = data.readString();
            final int connected = data.readInt();
            // operation
            this.onError(sessionId, deviceName, connected);
            return true;
        }
        case TRANSACTION_onCode: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            final int sessionFlags = data.readInt();
            // operation
            this.onCode(sessionId, sessionFlags);
            return true;
        }
        case TRANSACTION_onEvent: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            final int rotation = data.readInt();
            // operation
            this.onEvent(sessionId, rotation);
            return true;
        }
        case TRANSACTION_onFlagChanged: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            // Any nonzero int is read as true, matching the proxy's 1 or 0 encoding.
            final boolean loading = data.readInt() != 0;
            // operation
            this.onFlagChanged(sessionId, loading);
            return true;
        }
        case TRANSACTION_onMessage: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            // operation
            this.onMessage(sessionId);
            return true;
        }
        case TRANSACTION_onDimension: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            final int width = data.readInt();
            final int height = data.readInt();
            // operation
            this.onDimension(sessionId, width, height);
            return true;
        }
        case TRANSACTION_onThumbnail: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final String sessionId = data.readString();
            Bitmap snapshot;
            // This presence flag, written by the proxy, decides whether a Bitmap follows; reading
            // the Bitmap without checking it would misalign the parcel.
            if (0 != data.readInt()) {
            	snapshot = Bitmap.CREATOR.createFromParcel(data);
            } else {
            	snapshot = null;
            }
            // operation
            this.onThumbnail(sessionId, snapshot);
            return true;
        }
        case TRANSACTION_onClosed:
        {
            data.enforceInterface(DESCRIPTOR);
            
            final String sessionId = data.readString();
            this.onClosed(sessionId);
            return true;
        }
        case TRANSACTION_onStatusChanged: {
            data.enforceInterface(DESCRIPTOR);
            // get params
            final int status = data.readInt();
            // operation
            onStatusChanged(status);
            return true;
        }
        case TRANSACTION_onFrame:
        {
            data.enforceInterface(DESCRIPTOR);
            final String sessionId = data.readString();
            final long timestamp = data.readLong();
            final int numSamples = data.readInt();
            final int format = data.readInt();
            final int channels = data.readInt();
            final int sampleRate = data.readInt();
            // createByteArray reads the length prefix and returns null for the -1 that
            // writeByteArray emits for a null array.
            final byte[] frame = data.createByteArray();
            
            this.onFrame(sessionId, timestamp, numSamples, format, channels, sampleRate, frame);
            return true;

        }
        }

        // Codes not listed fall through to Binder's default handling, which serves framework codes
        // such as dump and otherwise returns false.
        return super.onTransact(code, data, reply, flags);
    }
}
