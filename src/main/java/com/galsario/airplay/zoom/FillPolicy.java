package com.galsario.airplay.zoom;

import com.galsario.remote.utils.StLogger;

/**
 * In portrait, this scales by the larger ratio so the content covers the view, and minZoom stays
 * at the fit ratio, or at the scale where that is lower.
 */
public class FillPolicy implements ZoomPolicy {
    private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

    @Override
    public void apply(ZoomModel model, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float scaleX = (float) viewWidth / (float) contentWidth;
        float scaleY = (float) viewHeight / (float) contentHeight;

        try {
            float minScale = Math.min(scaleX, scaleY);
            float scale = Math.max(scaleX, scaleY);
            int offsetX = 0;
            // Aligns the content's bottom with the view's bottom. For example, a 600x800 view with
            // 100x200 content gives scale 6, a scaled height of 1200 and offsetY -400.
            int offsetY = viewHeight - (int) (scale * contentHeight);
            // With zoom disabled, the content shows at 1:1, centred.
            if(!model.isZoomEnabled()) {
                scale = 1.0F;
                offsetX = (int) (viewWidth - scale * contentWidth) / 2;
                offsetY = (int) (viewHeight - scale * contentHeight) / 2;
            }

            // In landscape the content is fitted and centered instead of filled
            if(viewWidth > viewHeight) {
                // This check comes last, so landscape overrides the zoom-disabled branch.
                scale = Math.min(scaleX, scaleY);
                offsetX = (int) (viewWidth - scale * contentWidth) / 2;
                offsetY = (int) (viewHeight - scale * contentHeight) / 2;
            }

            // minZoom is set first so that setScale clamps against the new minimum; it goes no
            // higher than the scale, so a 1:1 scale above a fit ratio over 1 stays 1:1.
            model.setMinZoom(Math.min(minScale, scale));
            model.setScale(scale, true);
            model.setOffset(offsetX, offsetY, true);
        } catch (Exception e) {
            LOG.error("Zoom policy apply failed", e);
        }
    }
}
