/*
 * Holds the zoom state: the scale, the offset of the scaled content's top-left corner in view
 * pixels, the view and content sizes, and the padding. It notifies its Observers when this state
 * changes. The size setters run the current ZoomPolicy, which writes min zoom, scale and offset
 * back through the setters. setOffset clamps against the current scale, so the scale must be set
 * first. A view point maps to content as (v - offset) / scale and back as scale * c + offset.
 */
package com.galsario.airplay.zoom;

import android.graphics.PointF;

import com.galsario.remote.utils.StLogger;

import java.util.Observable;

public class ZoomModel extends Observable {
    private static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    /**
     * Read by ZoomController.zoomAt and FillPolicy; nothing in this class reads it.
     */
    private boolean zoomEnabled = true;
    private float maxZoom = 10.0F;
    /**
     * Each policy replaces minZoom; maxZoom stays at 10.
     */
    private float minZoom = 1.0F;
    private float scale = 1.0F;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int offsetY = 0;
    private int offsetX = 0;
    /**
     * The paddings change only in scrollByDirection, which sets the bottom padding and zeroes the
     * other three.
     */
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingBottom = 0;
    private int paddingRight = 0;
    private PolicyProvider policyProvider;

    public ZoomModel(PolicyProvider provider) {
        this.setPolicyProvider(provider);
    }

    /**
     * Clamps to maxZoom and then to minZoom, so minZoom wins if it is larger. E.g. with min 0.5
     * and max 10, 12 gives 10 and 0.2 gives 0.5. Returns the clamped value. The offset is not
     * re-clamped here.
     */
    public float setScale(float scale, boolean notify) {
        float oldScale = this.scale;
        this.scale = Math.min(this.maxZoom, scale);
        this.scale = Math.max(this.minZoom, this.scale);
        if(oldScale != this.scale) {
            this.setChanged();
            // With notify false the change stays pending until flush or a later notifyObservers.
            if(notify) {
                this.notifyObservers();
            }
        }

        return this.scale;
    }

    public void applyPolicy() {
        this.policyProvider.getPolicy().apply(this, this.viewWidth, this.viewHeight, this.contentWidth, this.contentHeight);
        // Observable.notifyObservers does nothing unless the model is marked changed, so marking
        // it here makes every apply notify.
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Does not re-clamp the current scale; the policies call setScale right after.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setContentSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;
        // Each size setter reapplies the policy using the other pair as last stored, which is 0
        // until its own setter runs.
        this.applyPolicy();
    }

    public void setOffset(int offsetX, int offsetY, boolean notify) {
        // Clamp the offsets so the scaled content stays within the padded view
        int hiddenWidth = this.viewWidth - (int) (this.contentWidth * this.scale);
        int hiddenHeight = this.viewHeight - (int) (this.contentHeight * this.scale);
        // The min and max are ordered either way. Content wider than the view gives a negative
        // hiddenWidth, e.g. view 1080 and content 1920 at scale 1 give the range [-840, 0].
        // Narrower content gives [0, hidden], which keeps it fully visible.
        int minOffsetX = Math.min(this.paddingLeft, hiddenWidth - this.paddingRight);
        int maxOffsetX = Math.max(this.paddingLeft, hiddenWidth - this.paddingRight);
        int minOffsetY = Math.min(this.paddingTop, hiddenHeight - this.paddingBottom);
        int maxOffsetY = Math.max(this.paddingTop, hiddenHeight - this.paddingBottom);
        if(offsetX < minOffsetX) {
            offsetX = minOffsetX;
        }

        if(offsetX > maxOffsetX) {
            offsetX = maxOffsetX;
        }

        if(offsetY < minOffsetY) {
            offsetY = minOffsetY;
        }

        if(offsetY > maxOffsetY) {
            offsetY = maxOffsetY;
        }

        // Only an actual move marks the model changed and can notify.
        if(this.offsetX != offsetX || this.offsetY != offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.setChanged();
            if(notify) {
                this.notifyObservers();
            }
        }

    }

    /**
     * Treats deltaY as a bottom band and moves the content up or down so that its bottom edge
     * clears the band. setOffset then clamps the result with the new padding and notifies.
     */
    public void scrollByDirection(int deltaY, ScrollDirection direction) {
        this.paddingBottom = deltaY;
        this.paddingTop = 0;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        int offset = this.offsetY;
        // The gap between the content's bottom edge and the view's bottom; it is zero or negative
        // when the content reaches past the view.
        int spaceBelow = this.viewHeight - this.offsetY - (int) (this.contentHeight * this.scale);
        switch(direction) {
        case UP:
            if(spaceBelow > 0) {
                // E.g. view height 1000, scaled content 800, offset 150 and band 80: the gap is
                // 50, which is below 80, so the offset becomes 1000-80-800 = 120.
                if(spaceBelow < this.paddingBottom) {
                    offset = this.viewHeight - this.paddingBottom - (int) (this.contentHeight * this.scale);
                }
            } else {
                offset -= this.paddingBottom;
            }
            break;
        case DOWN:
            // E.g. view height 1000, scaled content 1200, offset -300 and band 50: the gap of 100
            // exceeds 50, so the offset becomes min(-250, 0) = -250.
            if(spaceBelow > this.paddingBottom && offset < 0) {
                offset = Math.min(this.viewHeight - this.paddingBottom - (int) (this.contentHeight * this.scale), 0);
            }
            break;
        default:
            break;
        }

        this.setOffset(this.offsetX, offset, true);
    }

    public void setPolicyProvider(PolicyProvider provider) {
        this.policyProvider = provider;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /**
     * Tests the raw point against the content width and height without applying offset or scale;
     * isOutsideContent maps from view coordinates first.
     */
    public boolean isOutsideView(float x, float y) {
        return x < 0.0F || x > this.contentWidth || y < 0.0F || y > this.contentHeight;
    }

    public float getScale() {
        return this.scale;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.applyPolicy();
    }

    /**
     * Points lying exactly on an edge count as inside.
     */
    public boolean isOutsideContent(float x, float y) {
        float coordX = (x - this.offsetX) / this.scale;
        float coordY = (y - this.offsetY) / this.scale;
        return coordX < 0.0F || coordX > this.contentWidth || coordY < 0.0F || coordY > this.contentHeight;
    }

    /**
     * Points outside are pulled one unit inside the edge, not onto it. E.g. x -5 gives 1, and any
     * x above a width of 1920 gives 1919.
     */
    public PointF clampToContent(float x, float y) {
        PointF point = this.toContentCoords(x, y);
        if(point.x < 0.0F) {
            point.x = 1.0F;
        }

        if(point.x > this.contentWidth) {
            point.x = this.contentWidth - 1;
        }

        if(point.y < 0.0F) {
            point.y = 1.0F;
        }

        if(point.y > this.contentHeight) {
            point.y = this.contentHeight - 1;
        }

        return point;
    }

    public PolicyProvider getPolicyProvider() {
        return this.policyProvider;
    }

    /**
     * The inverse of toViewCoords. E.g. scale 2 and offset (-100, 0) map view (100, 50) to content
     * (100, 25).
     */
    public PointF toContentCoords(float x, float y) {
        return new PointF((x - this.offsetX) / this.scale, (y - this.offsetY) / this.scale);
    }

    public boolean isZoomEnabled() {
        return this.zoomEnabled;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public PointF toViewCoords(float contentX, float contentY) {
        return new PointF(this.scale * contentX + this.offsetX, this.scale * contentY + this.offsetY);
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    /**
     * The same gap that scrollByDirection measures; it is negative when the scaled content runs
     * past the view's bottom.
     */
    public int getSpaceBelow() {
        return this.viewHeight - (int) (this.contentHeight * this.scale) - this.offsetY;
    }

    public int getSpaceRight() {
        return this.viewWidth - (int) (this.contentWidth * this.scale) - this.offsetX;
    }

    /**
     * Sends changes left pending by setter calls made with notify false. notifyObservers clears
     * the changed flag, so a second flush does nothing.
     */
    public void flush() {
        if(this.hasChanged()) {
            this.notifyObservers();
        }

    }
}
