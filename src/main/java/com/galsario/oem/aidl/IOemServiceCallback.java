/*
 * Declares the notifications sent back to a registered client, each tagged with a session id
 * except the status change. OemServiceCallbackProxy marshals these as one-way transactions, and
 * OemServiceCallbackStub unmarshals them and invokes the implementation.
 */
package com.galsario.oem.aidl;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOemServiceCallback extends IInterface {

    public void onStatusChanged(int status) throws RemoteException;
    
    public void onThumbnail(String sessionId, Bitmap snapshot) throws RemoteException;

    public void onProgress(String sessionId, float volume)
            throws RemoteException;

    public void onMessage(String sessionId) throws RemoteException;

    public void onCode(String sessionId, int flags) throws RemoteException;

    public void onEvent(String sessionId, int rotation) throws RemoteException;

    public void onFlagChanged(String sessionId, boolean loading)
            throws RemoteException;

    public void onDimension(String sessionId, int width, int height)
            throws RemoteException;

    public void onClosed(String sessionId) throws RemoteException;
    
    public void onError(String sessionId, String deviceName, int connected)
            throws RemoteException;

    /**
     * The whole byte array is copied into the parcel with its length, so its size counts toward
     * the Binder transaction buffer limit.
     */
    public void onFrame(String sessionId, final long timestamp, final int numSamples, final int format, 
    		final int channels, final int sampleRate, final byte[] data) throws RemoteException;

}
