/*
 * Handles the editor action on the device-name field. It saves the typed name to AppPreferences
 * and hides the soft keyboard. It then passes the name to InfoServiceConnection, which sends it to
 * the service as a restart message or keeps it until the service is bound.
 */
package com.galsario.airplay;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galsario.airplay.preference.AppPreferences;

class HostnameEditorListener implements OnEditorActionListener {

	final InfoFragment fragment;
	final EditText hostnameField;

	HostnameEditorListener(InfoFragment fragment, EditText hostnameField) {
		this.fragment = fragment;
		this.hostnameField = hostnameField;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		AppPreferences prefs = new AppPreferences(this.fragment.getActivity());
		prefs.setDeviceName(this.hostnameField.getText().toString());

		// Focus is cleared before the keyboard is hidden, so the field no longer looks as if it is
		// being edited.
		this.hostnameField.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.hostnameField.getWindowToken(), 0);

		this.fragment.connection.sendHostname(this.hostnameField.getText().toString());
		// Returning true marks the action as consumed, whatever the action id.
		return true;
	}
}
