package com.galsario.airplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsario.airplay.oobe.SplashActivity;
import com.galsario.airplay.shadow.ShadowAirPlay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Plays the part of the Android system that Robolectric leaves to its host: it creates
 * AirPlayService when an activity binds it (handing out the binder the service returns for that
 * intent), and runs the splash screen into whatever screen it opens.
 */
public final class AppHost {
    public static final String BIND_ACTION = "com.galsario.m360.belrenor.BIND";

    private AppHost() {
    }

    /**
     * Clears the native stand-in's record, creates the service and lets bindService reach it,
     * in-process and through the OEM action.
     */
    public static ServiceController<AirPlayService> service() {
        ShadowAirPlay.reset();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AirPlayService> controller = Robolectric.buildService(AirPlayService.class).create();
        ComponentName name = new ComponentName(app, AirPlayService.class);
        Intent local = new Intent(app, AirPlayService.class);
        Intent oem = new Intent(BIND_ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindService(name, controller.get().onBind(local));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(oem, name, controller.get().onBind(oem));
        return controller;
    }

    /** Starts the launcher activity, lets its timer and animation run, and opens the next screen. */
    public static Activity launch() throws ClassNotFoundException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main thread and the service's handler thread have queued, until both are idle. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            for (Looper looper : shadowOf(Looper.getMainLooper()).getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitting) {
                        // The looper was told to quit between the check and the idle: nothing to run.
                    }
                }
            }
        }
    }
}
