/*
 * Inflates the second onboarding page and fills its title by formatting the app name into a string
 * resource; the view is built from resources alone.
 */
package com.galsario.airplay.oobe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.m360.belrenor.R;

public class OobeSecondFragment extends Fragment {
    OobePagerActivity owner;

    public OobeSecondFragment() {
    }

    OobeSecondFragment(OobePagerActivity owner) {
        this.owner = owner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the pager adds the page view itself.
        View view = inflater.inflate(R.layout.fragment_oobe_2nd, container, false);
        ((TextView)view.findViewById(R.id.oobe_2nd_title)).setText(
                getString(R.string.oobe_2nd_title, new Object[]{getString(R.string.app_name)})
        );

        return view;
    }
}
