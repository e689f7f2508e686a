/*
 * Saves the terms-page checkbox state as the tracking preference on every toggle. The initial
 * checked state is set before this listener is attached, so a value is stored only after the user
 * changes it.
 */
package com.galsario.airplay.oobe;

import android.widget.CompoundButton;

import com.galsario.airplay.preference.AppPreferences;

class OobeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final OobeThirdFragment owner;

    OobeCheckedChangeListener(OobeThirdFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences preferences = new AppPreferences(owner.owner.getApplicationContext());
        preferences.setTracking(isChecked);
    }
}
