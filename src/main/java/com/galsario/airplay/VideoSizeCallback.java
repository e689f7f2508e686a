/*
 * Receives rotation and size updates for a session's video texture and forwards each one, with its
 * session id, to the service's OEM notification methods after a verbose log line.
 */
package com.galsario.airplay;

import com.galsario.airplay.player.TextureCallback;

class VideoSizeCallback implements TextureCallback {
    final AirPlayService service;

    VideoSizeCallback(AirPlayService service) {
        this.service = service;
    }

    @Override
    public void setRotation(String sessionId, int degree) {
        AirPlayService.LOG.verbose("AirPlayService::onVideoRotate sessionId:" + sessionId
                + " rotate:" + degree);
        service.notifyOemVideoRotate(sessionId, degree);
    }

    @Override
    public void setVideoSize(String sessionId, int width, int height) {
        AirPlayService.LOG.verbose("AirPlayService::onVideoSize sessionId:" + sessionId
                + " width:" + width + " height:" + height);
        // Width and height are passed on unchanged.
        service.notifyOemVideoResize(sessionId, width, height);
    }
}
