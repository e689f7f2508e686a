/*
 * Callback that receives the new ServiceState on a state change.
 */
package com.galsario.airplay;

public interface StateListener
{
    public void onStateChanged(ServiceState state);
}
