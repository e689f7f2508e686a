package com.galsario.airplay.rtc;

import java.util.List;

public class CandidateBundle {

    public final String sdp;
    /**
     * The list is raw-typed and is kept by reference.
     */
    public final List candidates;

    public CandidateBundle(String sdp, List candidates) {
        this.sdp = sdp;
        this.candidates = candidates;
    }

}
