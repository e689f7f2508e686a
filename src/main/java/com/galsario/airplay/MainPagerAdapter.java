/*
 * Supplies the two pages of the main view pager: position 0 is the info page and position 1 is the
 * audio page.
 */
package com.galsario.airplay;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

class MainPagerAdapter extends FragmentPagerAdapter {

	final MainActivity activity;

	public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getItemPosition(Object obj) {
		// POSITION_NONE treats every page as changed, so notifyDataSetChanged in refresh() makes
		// the pager tear down and re-instantiate each page.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new InfoFragment();
			break;

		case 1:
			fragment = new AudioFragment();
			break;

		}

		// Any position other than 0 or 1 returns null.
		return fragment;
	}

	/**
	 * This count must match the cases handled in getItem(int).
	 */
	@Override
	public int getCount() {
		return 2;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
