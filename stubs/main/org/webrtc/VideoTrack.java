// Stand-in for the WebRTC native library (org.webrtc): no JVM build of it is served. A remote
// video track keeps the renderers it was given; no frames reach them.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class VideoTrack {
    final List<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    public synchronized void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
