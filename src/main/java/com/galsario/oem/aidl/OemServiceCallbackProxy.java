package com.galsario.oem.aidl;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends callbacks to a remote binder. Every call is one-way with a null reply parcel, so it
 * returns without waiting for the receiver.
 */
class OemServiceCallbackProxy implements IOemServiceCallback {

    /**
     * Never null when built by asInterface, which returns null instead of wrapping a null binder.
     */
    private IBinder remote = null;

    OemServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        // Must match the private DESCRIPTOR in OemServiceCallbackStub, or enforceInterface rejects
        // every call.
        return "com.galsario.m360.oem.IOemServiceCallback";
    }

    @Override
    public void onStatusChanged(int status) throws RemoteException {
        // The parcel goes back to the pool in finally, even when transact throws.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeInt(status);
            // Even with FLAG_ONEWAY, RemoteException can still come from the local transport, for
            // example when the remote process has died.
            remote.transact(OemServiceCallbackStub.TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onMessage(String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(msg);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onMessage, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onProgress(String uuid, float progress) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(uuid);
            data.writeFloat(progress);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onCode(String uuid, int code) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(uuid);
            data.writeInt(code);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onCode, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onDimension(String mac, int width, int height) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            data.writeInt(width);
            data.writeInt(height);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onDimension, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onFrame(String mac, long timestamp, int x, int y, int width, int height, byte[] frame) throws RemoteException {
        // The whole parcel, frame bytes included, must fit in the binder transaction buffer; a
        // frame too large makes the call fail.
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            
            data.writeLong(timestamp);
            data.writeInt(x);
            data.writeInt(y);
            data.writeInt(width);
            data.writeInt(height);
            data.writeByteArray(frame);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onFrame, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onThumbnail(String mac, Bitmap snapshot) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            // The 0 or 1 presence flag lets the stub tell a null bitmap from one that was written.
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
    public void onError(String mac, String description, int code) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            data.writeString(description);
            data.writeInt(code);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onFlagChanged(String mac, boolean value) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            // Booleans go as an int, 1 or 0.
            data.writeInt(value ? 1 : 0);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onFlagChanged, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote binder rather than this proxy, so it can be written into another
        // parcel.
        return remote;
    }

    @Override
    public void onClosed(String mac) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onClosed, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onEvent(String mac, int value) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.galsario.m360.oem.IOemServiceCallback");
            data.writeString(mac);
            data.writeInt(value);
            remote.transact(OemServiceCallbackStub.TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
