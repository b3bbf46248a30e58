/*
 * Handles the connect checkbox. Checking it requires a chosen device, a chosen driver and
 * Bluetooth turned on before it asks BluezIME to connect; unchecking it asks BluezIME to
 * disconnect.
 */
package com.garteza.n64.input.bluez;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.garteza.n64.R;

/**
 * Event listener for connect checkbox.
 * 
 */
class ConnectChangeListener implements Preference.OnPreferenceChangeListener {
	final BluezSettings settings;
	
	ConnectChangeListener(BluezSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// Returning false from the checks below leaves the checkbox unchanged, and a toast tells
		// the user what is missing.
		boolean connect = (Boolean) newValue;
		if (connect) {
			String devAddr = settings.devicePref.getValue();
			String driverId = settings.driverPref.getValue();
			if (devAddr == null) {
				Toast.makeText(settings, R.string.must_select_device,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (driverId == null) {
				Toast.makeText(settings, R.string.must_select_driver,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				// Ask for enabling bluetooth
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 makes BluezSettings.onActivityResult retry the connect once
				// Bluetooth is enabled.
				settings.startActivityForResult(intent, 1);
				return false;
			}
			settings.connectDevice(devAddr, driverId);
		} else {
			settings.startService(settings.createIntent("com.hexad.bluezime.disconnect"));
		}
		// The checkbox flips now; SettingsReceiver later sets it to the real state from the
		// connected, disconnected or error broadcast.
		return true;
	}

}
