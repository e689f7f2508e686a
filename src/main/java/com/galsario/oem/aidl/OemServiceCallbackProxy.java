/*
 * Client-side proxy for a remote callback: each method writes the interface token and its
 * arguments into a pooled Parcel in a fixed order, then sends the parcel over the held IBinder
 * with a transaction code taken from OemServiceCallbackStub. Every call uses FLAG_ONEWAY with no
 * reply parcel, so transact returns without waiting for the receiver to run the method. The write
 * order in each method must match the read order in the stub's onTransact case for the same code,
 * or later fields are misread. OemServiceCallbackStub.asInterface creates this class when the
 * binder is not local.
 */
package com.galsario.oem.aidl;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class OemServiceCallbackProxy implements IOemServiceCallback {

    /**
     * Set once by the constructor; every transaction goes through it, and asBinder returns it
     * unchanged.
     */
    private IBinder remote = null;

    OemServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Must equal the token each method writes and the stub's DESCRIPTOR, because the receiving
     * side's enforceInterface compares against it.
     */
    public String getInterfaceDescriptor() {
        return "com.galsario.m360.oem.IOemServiceCallback";
    }

    @Override
    public void onStatusChanged(int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The stub calls enforceInterface before reading any argument, so the token must be
            // the first thing written.
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeInt(status);
            // FLAG_ONEWAY with a null reply makes the call asynchronous; a RemoteException can
            // still be thrown if the remote process has died.
            remote.transact(OemServiceCallbackStub.TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws; the
            // parcel must not be touched afterwards.
            data.recycle();
        }
    }

    @Override
    public void onMessage(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onMessage, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onProgress(String sessionId, float volume) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            data.writeFloat(volume);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onCode(String sessionId, int flags) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            data.writeInt(flags);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onCode, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onDimension(String sessionId, int width, int height) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            // Width is written before height, and the stub reads them back in the same order.
            data.writeInt(width);
            data.writeInt(height);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onDimension, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onFrame(String sessionId, long timestamp, int numSamples, int format, int channels, int sampleRate, byte[] frame) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            
            // The sequence (string, long, four ints, byte array) is exactly what the stub's
            // onFrame case reads; a mismatch would shift every later field.
            data.writeLong(timestamp);
            data.writeInt(numSamples);
            data.writeInt(format);
            data.writeInt(channels);
            data.writeInt(sampleRate);
            // writeByteArray writes the length first and encodes a null array as length -1, so the
            // stub's createByteArray returns null for it.
            data.writeByteArray(frame);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onFrame, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onThumbnail(String sessionId, Bitmap snapshot) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            // A leading int marks presence: 0 means null and nothing follows, 1 means the Bitmap's
            // own parcel form follows, which the stub checks before reading.
            if (snapshot == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                snapshot.writeToParcel(data, 0);
            }
            remote.transact(OemServiceCallbackStub.TRANSACTION_onThumbnail, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onError(String sessionId, String deviceName, int connected) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            data.writeString(deviceName);
            data.writeInt(connected);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onFlagChanged(String sessionId, boolean loading) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            // The boolean travels as an int, 1 for true and 0 for false; the stub treats any
            // nonzero value as true.
            data.writeInt(loading ? 1 : 0);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onFlagChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, so writing this proxy into a parcel passes along the
        // same remote object.
        return remote;
    }

    @Override
    public void onClosed(String sessionId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onClosed, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onEvent(String sessionId, int rotation) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(sessionId);
            data.writeInt(rotation);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
