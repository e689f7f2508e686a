/*
 * Moves the splash on to the next activity when the logo's scale animation ends; start and repeat
 * events are ignored.
 */
package com.galsario.airplay.oobe;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final SplashActivity owner;

    SplashAnimationListener(SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.proceed();
    }
}
