package com.galsario.airplay.oobe;

import android.support.v4.view.dd;

class OobePageChangeListener implements dd {
    final OobePagerActivity owner;

    OobePageChangeListener(OobePagerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void a(int position, float arg1, int arg2) {
    }

    @Override
    public void b(int position) {
    }

    /**
     * The only callback here with a body; it forwards the position to updateIndicator.
     */
    @Override
    public void a(int position) {
        owner.updateIndicator(position);
    }
}
