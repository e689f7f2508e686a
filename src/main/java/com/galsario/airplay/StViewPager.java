/*
 * A ViewPager that ignores touch swipes and key events until setPagingEnabled(true) is called.
 * Paging starts disabled.
 */
package com.galsario.airplay;

import androidx.annotation.Keep;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.remote.utils.StLogger;

@Keep

public class StViewPager extends ViewPager {


    private final static StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);
    private boolean pagingEnabled = false;

    public StViewPager(Context context) {
        super(context);
    }

    public StViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The && short-circuits, so while paging is disabled the event never reaches ViewPager and
        // false is returned.
        return pagingEnabled && super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Skipping super also keeps key events from the pager's child views.
        return pagingEnabled && super.dispatchKeyEvent(keyEvent);
    }


    public void setPagingEnabled(boolean enabled) {

        pagingEnabled = enabled;
    }








}
