/*
 * Shows this device's name and local network address on the info page and lets the user rename the
 * device. onCreate registers NetworkReceiver for connectivity changes and binds AirPlayService
 * through InfoServiceConnection. onStart fills the labels through updateHostInfo.
 * HostnameEditorListener, attached in onCreateView, saves edits and sends them through connection.
 * onDestroy unregisters the receiver and unbinds.
 */
package com.galsario.airplay;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.airplay.config.AddressedPacket;
import com.galsario.airplay.config.NetworkUtils;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

public class InfoFragment extends Fragment {

	static final StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

	/**
	 * Set and cleared by InfoServiceConnection; while it is null, sendHostname holds the name
	 * instead of sending it.
	 */
	AirPlayService service = null;
	InfoServiceConnection connection;
	private BroadcastReceiver networkReceiver;

	public InfoFragment() {
		this.connection = new InfoServiceConnection(this);
		this.networkReceiver = new NetworkReceiver(this);
	}

	/**
	 * Needs both an attached activity and a created view, because it reads from preferences and
	 * NetworkUtils and writes into getView(); onStart, which runs after onCreateView, meets both.
	 */
	final void updateHostInfo() {
		// Load the device name.
		String deviceName = new AppPreferences(this.getActivity().getApplicationContext()).getDeviceName();

		// Load the IP address.
		String addr = null;
		AddressedPacket localAddress = NetworkUtils.getLocalAddress(getActivity());

		if (localAddress != null && localAddress.address != null) {
			addr = localAddress.address.getHostAddress();
		}

		// If using Wi-Fi, try to get the Wi-Fi's SSID.
		if (!TextUtils.isEmpty(addr)) {
			// Example: on Wi-Fi with extra info "Home", an address shown as addr becomes "addr
			// (Home)". Other network types keep the bare address.
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// Double quotes and surrounding spaces are stripped from the extra info before it
				// is appended.
				String ssid = netInfo.getExtraInfo().replace("\"", "").trim();
				addr = String.format("%s (%s)", addr, ssid);
			}
		}

		// Show the device name.
		EditText editText = (EditText) getView().findViewById(R.id.main_hostname);
		editText.setText(deviceName);

		// Show the IP address.
		TextView textView = (TextView) getView().findViewById(R.id.main_addr);
		textView.setText(addr);
		// With no address, the whole address row is hidden rather than shown empty.
		getView().findViewById(R.id.main_addr_layout).setVisibility(TextUtils.isEmpty(addr) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onDestroy unregisters this receiver, and the two calls must stay paired, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		getActivity().registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		getActivity().bindService( //
				new Intent(getActivity(), AirPlayService.class), //
				this.connection, //
				Context.BIND_AUTO_CREATE //
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_info, container, false);

		EditText tvHostName = (EditText) rootView.findViewById(R.id.main_hostname);
		// The field is passed in directly, because getView() is still null while onCreateView
		// runs.
		tvHostName.setOnEditorActionListener(new HostnameEditorListener(this, tvHostName));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(this.networkReceiver);

		// Only the reference is dropped; this fragment registers no listener on the service.
		if (this.service != null) {
			this.service = null;
		}

		// unbindService throws IllegalArgumentException if this connection is not bound; the
		// exception is only printed.
		try {
			getActivity().unbindService(this.connection);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		updateHostInfo();
	}
}
