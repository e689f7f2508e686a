package com.galsario.airplay.config;

import com.galsario.airplay.DebugFlags;

/**
 * Build switches and the default signalling server address. Both switches follow
 * DebugFlags.DEBUG.
 */
public final class DebugConfig {

    private static final String API_BASE_URL = "ws://signal.receiver.example/ws";
    private static final String STAGING_API_BASE_URL = "ws://staging.signal.receiver.example/ws";

    private DebugConfig() {
    }

    public static boolean isDevBuild() {
        return DebugFlags.DEBUG;
    }

    public static boolean useStagingServer() {
        return DebugFlags.DEBUG;
    }

    /**
     * The signalling server's WebSocket address, by host name; the staging one when
     * useStagingServer().
     */
    public static String getApiBaseUrl() {
        return useStagingServer() ? STAGING_API_BASE_URL : API_BASE_URL;
    }
}
