/*
 * Passes page selections from the onboarding ViewPager to the owning activity, so its indicator
 * dots follow the current page; scroll callbacks are ignored.
 */
package com.galsario.airplay.oobe;

import android.support.v4.view.ViewPager;

class OobePageChangeListener implements ViewPager.OnPageChangeListener {
    final OobePagerActivity owner;

    OobePageChangeListener(OobePagerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        owner.updateIndicator(position);
    }
}
