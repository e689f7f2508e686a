/*
 * Service lifecycle states: initialized, starting, started, stopping, stopped.
 */
package com.galsario.airplay;

public enum ServiceState
{
    INITIALIZED,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
