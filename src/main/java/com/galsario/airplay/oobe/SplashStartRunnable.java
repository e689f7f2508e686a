/*
 * Runs after the splash delay and starts the logo animation, whose end triggers proceed. If
 * starting throws, for example when the logo view is missing, it logs a warning when warnings are
 * enabled and proceeds at once.
 */
package com.galsario.airplay.oobe;

import com.galsario.m360.belrenor.R;

class SplashStartRunnable implements Runnable {
    final SplashActivity owner;

    SplashStartRunnable(SplashActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.findViewById(R.id.first_logo).startAnimation(owner.animation);
        } catch (Exception e) {
            // Failed to start animation, just fallback
            if (SplashActivity.LOG.isWarnEnabled()) {
                SplashActivity.LOG.warn("Can not start animation, jump directly", e);
            }
            owner.proceed();
        }
    }
}
