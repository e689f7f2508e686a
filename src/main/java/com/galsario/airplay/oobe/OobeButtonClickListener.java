/*
 * Handles the two buttons on the last onboarding page, whose owning activity is owner.owner. The
 * second button clears the first-run flag and opens MainActivity with CLEAR_TOP; the first changes
 * nothing. For either button, and for any other view id, the onboarding activity then finishes.
 */
package com.galsario.airplay.oobe;

import android.content.Intent;
import android.view.View;

import com.galsario.airplay.MainActivity;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.m360.belrenor.R;

class OobeButtonClickListener implements View.OnClickListener {
    final OobeThirdFragment owner;

    OobeButtonClickListener(OobeThirdFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.oobe_button1:
                break;

            case R.id.oobe_button2:
                AppPreferences preferences = new AppPreferences(owner.owner.getApplicationContext());
                preferences.setFirstRun(false);

                Intent intent = new Intent(owner.owner, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                owner.startActivity(intent);

                break;
        }
        owner.owner.finish();
    }
}
