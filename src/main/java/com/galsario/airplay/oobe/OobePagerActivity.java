/*
 * Hosts the three-page onboarding flow in a ViewPager with a row of indicator dots. onCreate wires
 * the adapter and an OobePageChangeListener, then builds one dot per page. Each page selection
 * enables only the matching dot. Back steps to the previous page and leaves the activity only from
 * the first page.
 */
package com.galsario.airplay.oobe;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

import java.util.ArrayList;
import java.util.List;

public class OobePagerActivity extends FragmentActivity {
    private static final boolean DEBUG   = false;
    private static final StLogger LOG    = StLogger.create("ST-OOBE", StLogger.LEVEL_DEBUG);

    private ViewPager                   viewPager;
    private LinearLayout                indicatorLayout;
    private List<View>                  indicators      = new ArrayList<View>();
    private OobePagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Disables every dot, then enables the one at position; an out-of-range position is logged and
     * leaves all dots disabled.
     */
    void updateIndicator(int position) {
        for (View iv : indicators) {
            iv.setEnabled(false);
        }
        try {
            indicators.get(position).setEnabled(true);
        }
        catch (IndexOutOfBoundsException e) {
            LOG.error("Find indicator failed", e);
        }
    }

    /**
     * Rebuilds the row from scratch, so repeated calls never add duplicate dots; pagerAdapter and
     * indicatorLayout must already be set.
     */
    private void setupIndicators() {

        indicators.clear();
        indicatorLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin  = 2;
        params.rightMargin = 2;
        params.gravity     = Gravity.CENTER;

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.oobe_indicator_selector);
            indicators.add(iv);
            indicatorLayout.addView(iv, params);
        }

        // A single page gets no dot row; with the adapter's three pages the row is shown and dot 0
        // starts enabled.
        indicatorLayout.setVisibility(pagerAdapter.getCount() < 2 ? View.GONE : View.VISIBLE);
        updateIndicator(0);
    }

    @Override
    public void onBackPressed() {

        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else {

            // On page 2, back moves to page 1 instead of closing the activity.
            viewPager.setCurrentItem(viewPager.getCurrentItem() -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActionBar is used directly, so the activity's theme must provide an action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        setContentView(R.layout.activity_oobe);

        pageChangeListener = new OobePageChangeListener(this);

        // The adapter must exist before setupIndicators, which sizes the dot row from its count.
        pagerAdapter = new OobePagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.oobe_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        indicatorLayout = (LinearLayout) findViewById(R.id.oobe_indicator_layout);
        setupIndicators();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
