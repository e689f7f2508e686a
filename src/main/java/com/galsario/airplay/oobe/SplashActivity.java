/*
 * Shows the splash logo, records the screen resolution, then routes to onboarding or the main
 * screen. onStart schedules SplashStartRunnable to run 1600 ms later, and it starts the scale
 * animation. When the animation ends, SplashAnimationListener calls proceed, which picks the next
 * activity from the first-run preference and finishes the splash. onStop cancels a pending start,
 * so leaving early defers the animation until the next onStart.
 */
package com.galsario.airplay.oobe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galsario.airplay.MainActivity;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SplashActivity extends Activity {
    private static final boolean DEBUG = false;
    static final StLogger LOG = StLogger.create("ST-OOBE", StLogger.LEVEL_DEBUG);

    Animation animation;
    private final Handler handler = new Handler();
    private Animation.AnimationListener animationListener = new SplashAnimationListener(this);
    private Runnable startRunnable = new SplashStartRunnable(this);

    /**
     * Package-visible so the runnable and the animation listener can call it; a failure while
     * hiding the logo is printed, and navigation still happens.
     */
    final void proceed() {
        try {
            findViewById(R.id.first_logo).setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        AppPreferences preferences = new AppPreferences(getApplicationContext());
        // A first run goes to the onboarding pager, any other run to MainActivity; the pager's
        // second button clears the flag.
        Class<?> activityClass = preferences.isFirstRun() ? OobePagerActivity.class : MainActivity.class;

        Intent intent = new Intent(SplashActivity.this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_scale);
        animation.setAnimationListener(animationListener);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(startRunnable, 1600);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics primaryDisplayMetrics = new DisplayMetrics();
        display.getMetrics(primaryDisplayMetrics);

        int width = primaryDisplayMetrics.widthPixels;
        int height = primaryDisplayMetrics.heightPixels;
        // Prefers the full physical size, including system bars; API 17 and later provide
        // getRealSize directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            display.getRealSize(realSize);
            width = realSize.x;
            height = realSize.y;
        } else {
            // Older releases are probed by reflection; if any step fails, the size from getMetrics
            // is kept.
            try {
                Method rawWidthMethod = Display.class.getMethod("getRawWidth");
                Method rawHeightMethod = Display.class.getMethod("getRawHeight");
                width = (Integer) rawWidthMethod.invoke(display);
                height = (Integer) rawHeightMethod.invoke(display);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }

        // Stored with the longer side first whatever the rotation: a 1080 by 1920 portrait screen
        // is saved as 1920 by 1080.
        int tw = Math.max(width, height);
        int th = Math.min(width, height);

        AppPreferences preferences = new AppPreferences(getApplicationContext());
        preferences.setResolution(tw, th);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only the pending start; an animation that is already running is not stopped
        // here.
        handler.removeCallbacks(startRunnable);
    }
}
