// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served, so this
// plain class keeps only the members the app calls.
package org.webrtc;

import java.util.Locale;

/** An SDP offer or answer. */
public class SessionDescription {
    public enum Type {
        OFFER, ANSWER;

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
