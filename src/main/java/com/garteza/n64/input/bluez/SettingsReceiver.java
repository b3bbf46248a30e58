/*
 * Updates the settings screen from BluezIME broadcasts for its controller. The config reply fills
 * the driver list, state changes drive the connect checkbox and key mapping entry, and errors
 * reset the screen to disconnected and show a toast.
 */
package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garteza.n64.R;

/**
 * Event receiver for BluezIME connection status change events.
 * 
 */
class SettingsReceiver extends BroadcastReceiver {
	final BluezSettings owner;
	
	SettingsReceiver(BluezSettings owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluezController.getSessionIndex(intent) != owner.controllerNumber)
			return;
	
		String action = intent.getAction();
		if ("com.hexad.bluezime.config".equals(action)) {
			String driverValues[] = intent.getStringArrayExtra("drivernames");
			String driverNames[] = intent
					.getStringArrayExtra("driverdisplaynames");
			// The value and display-name arrays must be parallel; a missing or mismatched pair is
			// ignored and the driver list stays disabled.
			if (driverValues == null || driverNames == null
					|| driverValues.length != driverNames.length)
				return;
			boolean found = false;
			// The loop stops at the first match; e.g. drivers {"a","b"} lack it, so the list gets
			// three entries ending in "wiimote".
			for (String drv : driverValues) {
				if ("wiimote".equals(drv)) {
					found = true;
					break;
				}
			}
			if (!found) {
				// Offer the wiimote driver even when BluezIME does not list it
				driverValues = BluezSettings.appendToArray(driverValues, "wiimote");
				driverNames = BluezSettings.appendToArray(driverNames, "Wiimote (beta)");
			}
			owner.driverPref.setEntries(driverNames);
			owner.driverPref.setEntryValues(driverValues);
			owner.driverPref.setEnabled(true);
			// Runs after the entries are set, because the summary is looked up by its index in
			// them.
			owner.updateDriverSummary(owner.driverPref.getValue());
		} else if ("com.hexad.bluezime.currentstate".equals(action)) {
			if (intent.getBooleanExtra("connected", false)) {
				owner.onConnected();
			} else {
				owner.onDisconnected();
			}
		} else if ("com.hexad.bluezime.connected".equals(action)) {
			owner.onConnected();
		} else if ("com.hexad.bluezime.disconnected".equals(action)) {
			owner.onDisconnected();
		} else if ("com.hexad.bluezime.connecting".equals(action)) {
			owner.connectPref.setSummary(R.string.connecting);
		} else if ("com.hexad.bluezime.error".equals(action)) {
			// An error also unchecks the box and disables key mapping before the message is shown.
			owner.onDisconnected();
			String msg = intent.getStringExtra("message");
			Toast.makeText(owner,
					owner.getString(R.string.bluez_error, msg),
					Toast.LENGTH_SHORT).show();
		}
	}
}
