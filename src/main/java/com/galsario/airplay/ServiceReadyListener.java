package com.galsario.airplay;

/**
 * Callback that MainServiceConnection runs once AirPlayService is bound, or right away if it is
 * already bound.
 */
public interface ServiceReadyListener {
	public void onConnected();
}
