// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. The native
// tracing has nothing to trace here, so enabling it only records the settings.
package org.webrtc;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_NONE, TRACE_DEFAULT }

    public enum Severity { LS_INFO, LS_WARNING }

    static String tracePath;
    static Severity traceSeverity;

    public static synchronized void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {
        tracePath = path;
        traceSeverity = severity;
    }
}
