// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. The remote
// stream holds one track per offered audio or video section.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
}
