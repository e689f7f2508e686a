/*
 * Pairs a string value with a raw list of ICE servers.
 */
package com.galsario.airplay.rtc;

import java.util.List;

public class CandidateBundle {

    public final String value;
    public final List iceServers;

    public CandidateBundle(String value, List iceServers) {
        this.value = value;
        this.iceServers = iceServers;
    }

}
