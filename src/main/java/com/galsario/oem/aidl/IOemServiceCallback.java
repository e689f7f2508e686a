package com.galsario.oem.aidl;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The proxy sends every call one-way, so the sender does not wait and gets no result or exception
 * back from the receiver.
 */
public interface IOemServiceCallback extends IInterface {

    public void onStatusChanged(int status) throws RemoteException;
    
    public void onThumbnail(String address, Bitmap snapshot) throws RemoteException;

    public void onProgress(String address, float progress)
            throws RemoteException;

    public void onMessage(String message) throws RemoteException;

    public void onCode(String address, int code) throws RemoteException;

    public void onEvent(String address, int value) throws RemoteException;

    public void onFlagChanged(String address, boolean value)
            throws RemoteException;

    public void onDimension(String address, int width, int height)
            throws RemoteException;

    public void onClosed(String id) throws RemoteException;
    
    public void onError(String address, String description, int code)
            throws RemoteException;

    /**
     * data may be null; it travels as a length-prefixed byte array.
     */
    public void onFrame(String address, final long timestamp, final int x, final int y, 
    		final int width, final int height, final byte[] data) throws RemoteException;

}
