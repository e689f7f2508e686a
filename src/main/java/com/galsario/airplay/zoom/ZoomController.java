/*
 * Turns gestures into changes on one ZoomModel, which it builds with a PolicySelector and exposes
 * to observers. scroll and zoomAt move the offset and scale. scrollPointer sums per-pointer
 * vertical deltas into a bottom padding. The size setters make the model reapply its current
 * policy. The padding getters, the observer methods and the policy accessors pass straight through
 * to the model.
 */
package com.galsario.airplay.zoom;

import android.util.SparseIntArray;

import com.galsario.remote.utils.StLogger;

import java.util.Observer;

public class ZoomController {
    private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    /**
     * Holds the last deltaY reported per pointer id. Entries are never removed, so a pointer's
     * value keeps counting in the sum until that id reports again.
     */
    private final SparseIntArray pointerDeltas = new SparseIntArray();
    private final ZoomModel zoomModel;

    public ZoomController(boolean zoomFitEnabled) {
        this.zoomModel = new ZoomModel(new PolicySelector(this, zoomFitEnabled));
    }

    public ZoomModel getZoomModel() {
        return this.zoomModel;
    }

    /**
     * The delta is subtracted from the offset, so a positive deltaX moves the content left. The
     * model clamps the result and notifies at once.
     */
    public void scroll(float deltaX, float deltaY) {
        if(deltaX != 0.0f || deltaY != 0.0f) {
            // The int casts truncate toward zero, so a movement under one pixel is dropped.
            int newOffsetX = this.zoomModel.getOffsetX() - ((int) deltaX);
            int newOffsetY = this.zoomModel.getOffsetY() - ((int) deltaY);
            this.zoomModel.setOffset(newOffsetX, newOffsetY, true);
        }
    }

    public void zoomAt(float targetScale, float focusX, float focusY) {
        if(!this.zoomModel.isZoomEnabled()) {
            if(LOG.isWarnEnabled()) {
                LOG.warn("Zoom support disabled");
            }
        } else {
            float scale = this.zoomModel.getScale();
            // The model clamps the scale to its min and max zoom. Passing notify false lets the
            // scale and the offset reach observers in one flush.
            float actualScale = this.zoomModel.setScale(targetScale, false);
            // The relative change of the scale actually applied. It is 0 when clamping blocked the
            // zoom, and then the offset is left alone.
            float scaleProportion = (actualScale - scale) / scale;
            // Shift the offset so the focus point stays under the same screen position
            float deltaX = (focusX - this.zoomModel.getOffsetX()) * scaleProportion;
            float deltaY = (focusY - this.zoomModel.getOffsetY()) * scaleProportion;
            // E.g. scale 1 to 2 with offset 0 and focus x 100: proportion 1, deltaX 100, new
            // offset -100 before clamping, and content x 100 maps back to 2*100-100 = 100.
            if(deltaX != 0.0f || deltaY != 0.0f) {
                int newOffsetX = this.zoomModel.getOffsetX() - ((int) deltaX);
                int newOffsetY = this.zoomModel.getOffsetY() - ((int) deltaY);
                this.zoomModel.setOffset(newOffsetX, newOffsetY, false);
            }

            // Sends a single notification if either setter marked the model changed.
            this.zoomModel.flush();
        }
    }

    public void setViewSize(int width, int height) {
        this.zoomModel.setViewSize(width, height);
    }

    public void setContentSize(int width, int height) {
        this.zoomModel.setContentSize(width, height);
    }

    /**
     * Uses the sum of the latest deltaY of every pointer seen as the bottom padding. E.g. pointers
     * 0 and 1 reporting 40 and 25 give 65.
     */
    public void scrollPointer(int pointerId, int deltaY, ScrollDirection direction) {
        this.pointerDeltas.put(pointerId, deltaY);
        int totalDeltaY = 0;

        for(int i = 0; i < this.pointerDeltas.size(); ++i) {
            totalDeltaY += this.pointerDeltas.get(this.pointerDeltas.keyAt(i));
        }

        this.zoomModel.scrollByDirection(totalDeltaY, direction);
    }

    public void setPolicyProvider(PolicyProvider policyProvider) {
        this.zoomModel.setPolicyProvider(policyProvider);
    }

    /**
     * Replaces every observer, including any ZoomObserver added through addObserver.
     */
    public void setObserver(Observer observer) {
        this.zoomModel.deleteObservers();
        this.zoomModel.addObserver(observer);
    }

    /**
     * zoomAt sees the change at once. FillPolicy sees it only on the next refresh or size change.
     */
    public void setZoomEnabled(boolean enabled) {
        this.zoomModel.setZoomEnabled(enabled);
    }

    public PolicyProvider getPolicyProvider() {
        return this.zoomModel.getPolicyProvider();
    }

    public void addObserver(Observer observer) {
        this.zoomModel.addObserver(observer);
    }

    /**
     * Reapplies the policy with the stored sizes and always notifies observers, even if nothing
     * changed.
     */
    public void refresh() {
        this.zoomModel.applyPolicy();
    }

    public void removeObserver(Observer observer) {
        this.zoomModel.deleteObserver(observer);
    }

    public int getPaddingTop() {
        return this.zoomModel.getPaddingTop();
    }

    public int getPaddingBottom() {
        return this.zoomModel.getPaddingBottom();
    }

    public int getPaddingRight() {
        return this.zoomModel.getPaddingRight();
    }

    public int getPaddingLeft() {
        return this.zoomModel.getPaddingLeft();
    }
}
