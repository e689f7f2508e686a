package com.galsario.airplay.rtc;

/**
 * Signalling state. setError reports only on entering ERROR.
 */
enum ConnectionState
{
    DISCONNECTED, // Initial state
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    ERROR;        // Error occurred
}
