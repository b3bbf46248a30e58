package com.garteza.n64.input.bluez;

import android.content.SharedPreferences;

/**
 * Event listener for Bluetooth preferences change event. Causes key mapping to
 * be refreshed.
 * 
 */
class DevicePrefListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	final BluezController owner;
	
	DevicePrefListener(BluezController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.startsWith("bt") && key.length() > 4 && key.charAt(3) == '_') {
			int controllerNo = key.charAt(2) - '0' - 1;
			if (owner.padStates[controllerNo] != null) {
				owner.padStates[controllerNo].dirty = true;
			}
		}
	}
}
