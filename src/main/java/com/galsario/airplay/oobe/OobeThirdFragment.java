/*
 * Builds the last onboarding page: terms text loaded from the app's assets into a WebView, a
 * checkbox tied to the tracking preference, and two buttons that share one click listener which
 * ends onboarding. The owner activity is set by onAttach, and both listeners reach it through this
 * fragment's owner field.
 */
package com.galsario.airplay.oobe;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.galsario.m360.belrenor.R;

public class OobeThirdFragment extends Fragment {
    OobePagerActivity owner;
    /**
     * Created along with the fragment and shared by both buttons, which it tells apart by view id.
     */
    private View.OnClickListener buttonClickListener = new OobeButtonClickListener(this);

    public OobeThirdFragment() {
    }

    OobeThirdFragment(OobePagerActivity owner) {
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
        View view = inflater.inflate(R.layout.fragment_oobe_3rd, container, false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebView wv = (WebView) view.findViewById(R.id.oobe_webview);
        wv.getSettings().setDefaultFontSize(12);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadUrl("file:///android_asset/terms_of_use.txt");

        CheckBox cb = (CheckBox) view.findViewById(R.id.oobe_checkbox);
        // Checked before the listener is attached, so this default does not trigger a preference
        // write.
        cb.setChecked(true);
        cb.setOnCheckedChangeListener(new OobeCheckedChangeListener(this));

        ((Button) view.findViewById(R.id.oobe_button1)).setOnClickListener(buttonClickListener);
        ((Button) view.findViewById(R.id.oobe_button2)).setOnClickListener(buttonClickListener);

        return view;
    }
}
