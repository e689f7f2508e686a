// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served, so this
// plain class keeps only the members the app calls.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/** Key/value constraints; the stand-in engine keeps them but nothing depends on them. */
public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

    @Override
    public String toString() {
        return "optional: " + optional;
    }
}
