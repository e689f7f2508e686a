/*
 * Builds the first onboarding page: a title with the app name inserted in bold black, and an
 * instruction line whose highlighted verb depends on the device. The owner activity, set by
 * onAttach, supplies the UI mode and the package manager used to pick that wording.
 */
package com.galsario.airplay.oobe;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.m360.belrenor.R;

public class OobeFirstFragment extends Fragment {
    OobePagerActivity owner;

    public OobeFirstFragment() {
    }

    OobeFirstFragment(OobePagerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A page that the fragment manager re-creates after rotation or restore gets its owner here.
        this.owner = (OobePagerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oobe_1st, container, false);

        Spanned title_msg = Html.fromHtml(getString(R.string.oobe_1st_title, new Object[]{"<font color='#000000'><b>"+getString(R.string.app_name)+"</b></font>"}));

        UiModeManager uiModeManager = (UiModeManager)owner.getSystemService(Context.UI_MODE_SERVICE);
        // On a touchscreen device this choice decides the wording: TV mode gives the press text,
        // and any other mode gives the swipe text.
        int content_id = ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) ?
                R.string.oobe_1st_press : R.string.oobe_1st_swipe);
        // Without a touchscreen the press text is used in every mode, so only a touchscreen device
        // outside TV mode sees the swipe text.
        Spanned content_msg = Html.fromHtml(getString(R.string.oobe_1st_content,
                new Object[]{"<font color='#74706A'><b><i>"+getString(owner.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN) ?
                content_id : R.string.oobe_1st_press)+"</i></b></font>"}));

        ((TextView)view.findViewById(R.id.oobe_1st_title)).setText(title_msg);
        ((TextView)view.findViewById(R.id.oobe_1st_content)).setText(content_msg);

        return view;
    }
}
