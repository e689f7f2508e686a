/*
 * Chooses the zoom policy for ZoomModel: fit is used while the constructor flag or the lock set by
 * setFitLocked is on, and fill otherwise. Both policies are built once and reused. Changing the
 * lock does not reapply anything; it takes effect on the next ZoomController.refresh or size
 * change.
 */
package com.galsario.airplay.zoom;

public class PolicySelector implements PolicyProvider {
    final ZoomController controller;
    private ZoomPolicy fillPolicy;
    private ZoomPolicy fitPolicy;
    private boolean fitEnabled;
    private boolean fitLocked;

    public PolicySelector(ZoomController controller, boolean fitEnabled) {
        this.controller = controller;
        this.fitLocked = false;
        this.fillPolicy = new FillPolicy();
        this.fitPolicy = new FitPolicy();
        this.fitEnabled = fitEnabled;
    }

    @Override
    public ZoomPolicy getPolicy() {
        // Either flag forces the fit policy; otherwise fill is used
        return this.fitEnabled || this.fitLocked ? this.fitPolicy : this.fillPolicy;
    }

    public void setFitLocked(boolean locked) {
        this.fitLocked = locked;
    }
}
