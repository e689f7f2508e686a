/*
 * Supplies the onboarding pages by position: 0, 1 and 2 map to the first, second and third
 * fragments, each given the owner activity, and any other position yields null.
 * FragmentPagerAdapter calls getItem only for pages the fragment manager does not already hold.
 */
package com.galsario.airplay.oobe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class OobePagerAdapter extends FragmentPagerAdapter {
    final OobePagerActivity owner;

    public OobePagerAdapter(OobePagerActivity owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position)  {
            case 0:
                fragment = new OobeFirstFragment(owner);
                break;
            case 1:
                fragment = new OobeSecondFragment(owner);
                break;
            case 2:
                fragment = new OobeThirdFragment(owner);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
