// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. The native
// tracing has nothing to trace here, so enabling it does nothing.
package org.webrtc;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_NONE, TRACE_DEFAULT }

    public enum Severity { LS_INFO, LS_WARNING }

    public static synchronized void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {
    }
}
