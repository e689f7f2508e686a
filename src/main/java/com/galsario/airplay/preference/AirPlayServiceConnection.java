/*
 * Holds settings changes from the general settings screen until the service is bound, then
 * forwards them to it. Each apply method stores its value as pending. If the fragment's service
 * reference is set, it forwards the value and clears the pending value; otherwise the value waits
 * for onServiceConnected to replay it. The fragment's service field is shared state: this class
 * sets it on connect and clears it on disconnect, and every apply method reads it.
 */
package com.galsario.airplay.preference;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.IBinder;

import com.galsario.airplay.AirPlayBinder;

class AirPlayServiceConnection implements ServiceConnection {
	final FragmentGeneral fragment;
	private String pendingDeviceName;
	private String pendingDevicePassword;
	private Boolean pendingRunBackground;
	/**
	 * Both int fields use -1 to mean nothing pending; the String and Boolean fields use null for
	 * the same purpose.
	 */
	private int pendingResolution;
	private int pendingRenderMode;
	
	AirPlayServiceConnection(FragmentGeneral fragment_) {
		this.fragment = fragment_;
		this.pendingResolution = -1;
		this.pendingRenderMode = -1;
	}
	
	/**
	 * When the service is bound but not running, the size is not sent, yet the pending id is still
	 * cleared, so the value is dropped. For example, id 1 while running sends 1920x1080.
	 */
	public void applyResolution(int resolution_id_) {
		this.pendingResolution = resolution_id_;
		if(fragment.service != null) {
			if(fragment.service.isRunning()) {
				AppPreferences psrf = new AppPreferences(fragment.getActivity());
				Point primarySize = psrf.resolutionForMode(pendingResolution);
				fragment.service.setVideoSize(primarySize.x, primarySize.y);
			} 
			
			pendingResolution = -1;
		}
	}

	/**
	 * While running, the flag goes to the service's setLatency; the unboxing needs a non-null
	 * argument.
	 */
	public void applyRunBackground(Boolean runBackground) {
		this.pendingRunBackground = runBackground;
		
		if(fragment.service != null) {
			if(fragment.service.isRunning())
				fragment.service.setLatency(pendingRunBackground.booleanValue());
			pendingRunBackground = null;
		}
	}

	public void applyDeviceName(String device_name) {
		this.pendingDeviceName = device_name;
		if(fragment.service != null) {
			if(fragment.service.isRunning()) {
				fragment.service.sendRestartMessage(pendingDeviceName);
			}
			pendingDeviceName = null;
		}
	}

	/**
	 * Unlike the other apply methods, this forwards whether or not the service is running.
	 */
	public void applyRenderMode(int mode) {
		this.pendingRenderMode = mode;
		if(fragment.service != null) {
			fragment.service.setRenderMode(mode);
			pendingRenderMode = -1;
		}
	}
	
	public void applyDevicePassword(String password) {
		this.pendingDevicePassword = password;
		if(fragment.service != null) {
			if(fragment.service.isRunning()) {
				fragment.service.setPassword(pendingDevicePassword);
			}
			pendingDevicePassword = null;
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The service must be stored before the replay below, because each apply method forwards
		// only when fragment.service is non-null.
		fragment.service = ((AirPlayBinder) binder).getService();
		// Replays in the order name, password, resolution, render mode, run in background. Each apply clears its own
		// pending value now that the service is set.
		if(pendingDeviceName != null) {
			applyDeviceName(pendingDeviceName);
		}
		if(pendingDevicePassword != null) {
			applyDevicePassword(pendingDevicePassword);
		}
		if(pendingResolution != -1) {
			applyResolution(pendingResolution);
		}
		if(pendingRenderMode != -1) {
			applyRenderMode(pendingRenderMode);
		}
		if(pendingRunBackground != null) {
			applyRunBackground(pendingRunBackground);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName svr_name_) {
		// a service crash also ends the connection, so reset the service to null
		fragment.service = null;
	}
}
