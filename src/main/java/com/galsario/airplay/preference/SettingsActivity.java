/*
 * Hosts the settings screens as a header list loaded from XML. isValidFragment limits which
 * fragment classes the activity may open. The action-bar home button behaves like back.
 */
package com.galsario.airplay.preference;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.galsario.m360.belrenor.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName == null) {
            return false;
        }
        String pkg = SettingsActivity.class.getPackage().getName();
        // This accepts only classes directly in this package. For example, pkg.FragmentGeneral
        // passes and pkg.sub.X fails, and nested classes such as
        // pkg.FragmentAbout$TermsOfUseFragment pass because '$' is not a dot.
        if (fragmentName.startsWith(pkg + ".")
                && fragmentName.indexOf('.', pkg.length() + 1) < 0) {
            return true;
        }
        // Otherwise the name must equal a header's fragment in the same XML that onBuildHeaders
        // loads.
        List<Header> headers = new ArrayList<Header>();
        loadHeadersFromResource(R.xml.preference_header, headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_header, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        actionBar.setTitle(R.string.menu_setting);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasBeenHandled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            hasBeenHandled = true;
            break;
        }
        // Items other than home return false and are left for other handlers.
        return hasBeenHandled;
    }
}
