/*
 * Fits the content inside the view at the smaller axis ratio and centers it. That ratio also
 * becomes the minimum zoom, so pinching cannot shrink the content below the fitted size.
 */
package com.galsario.airplay.zoom;

import com.galsario.remote.utils.StLogger;

public class FitPolicy implements ZoomPolicy {
    private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

    @Override
    public void apply(ZoomModel model, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float scaleX = (float) viewWidth / (float) contentWidth;
        float scaleY = (float) viewHeight / (float) contentHeight;

        try {
            float minZoom = Math.min(scaleX, scaleY);
            float scale = Math.min(scaleX, scaleY);
            // E.g. view 1080x1920, content 1920x1080: the ratios are 0.5625 and 1.78, so scale is
            // 0.5625, offsetX is 0 and offsetY is (int)(1920-607.5)/2 = 656.
            int offsetX = (int) (viewWidth - scale * contentWidth) / 2;
            int offsetY = (int) (viewHeight - scale * contentHeight) / 2;
            model.setMinZoom(minZoom);
            // Scale is set before the offset because setOffset clamps using the model's current
            // scale.
            model.setScale(scale, true);
            model.setOffset(offsetX, offsetY, true);
        } catch (Exception e) {
            LOG.error("Zoom policy apply failed", e);
        }
    }
}
