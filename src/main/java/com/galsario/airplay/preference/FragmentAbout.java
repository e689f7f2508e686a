/*
 * Builds the About settings screen from XML and fills the version entry from the app's own package
 * info. It wires the privacy-policy entry to a view intent, or removes the entry when no app can
 * open it. The two nested fragments each show a bundled HTML asset in a WebView and set their own
 * action-bar title.
 */
package com.galsario.airplay.preference;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;
import com.galsario.m360.belrenor.R;

@Keep
public class FragmentAbout extends PreferenceFragment {

    private static final String ABOUT_VERSION_KEY = "preference_about_version";
    private static final String PRIVACY_POLICY_KEY = "preference_privacy_policy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_about);

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The format string receives the version name first and the version code second.
            getPreferenceScreen().findPreference(ABOUT_VERSION_KEY).setSummary(
                    String.format(getResources().getString(R.string.about_version_summary), pInfo.versionName, pInfo.versionCode));

            Preference pref = getPreferenceScreen().findPreference(PRIVACY_POLICY_KEY);
            Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/home/privacy"));
            // With this flag, the opened viewer is not kept in the back stack once the user leaves
            // it.
            policyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // A null result means no installed activity handles the intent. Removing the entry
            // avoids a tap that would fail to start anything.
            if (policyIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                pref.setOnPreferenceClickListener(new PrivacyPolicyClickListener(this, policyIntent));
            } else {
                getPreferenceScreen().removePreference(pref);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getActionBar().setTitle(R.string.settings_header_about);
    }

    @Keep
    public static class AcknowledgementFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_settings_acknowledgement, container, false);
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // disable hardware acceleration
            WebView wv = (WebView) v.findViewById(R.id.webview);
            wv.getSettings().setDefaultFontSize(12);
            // A transparent background lets the layout behind the WebView show through.
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("file:///android_asset/acknowledgements.html");
            getActivity().getActionBar().setTitle(R.string.about_acknowledgements_title);
            return v;
        }
    }

    @Keep
    public static class TermsOfUseFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_settings_terms_of_use, container, false);
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // disable hardware acceleration
            WebView wv = (WebView) v.findViewById(R.id.terms_webview);
            wv.getSettings().setDefaultFontSize(12);
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("file:///android_asset/terms_of_use.html");
            getActivity().getActionBar().setTitle(R.string.about_terms_title);
            return v;
        }
    }

}
