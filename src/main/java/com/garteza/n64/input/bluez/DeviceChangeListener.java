package com.garteza.n64.input.bluez;

import android.content.Intent;
import android.preference.Preference;

/**
 * Event listener for device preference change.
 * 
 */
class DeviceChangeListener implements Preference.OnPreferenceChangeListener {
	final BluezSettings settings;
	
	DeviceChangeListener(BluezSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if ("<scan>".equals(newValue)) {
			Intent intent = new Intent(settings, DeviceScanActivity.class);
			settings.startActivityForResult(intent, 2);
			return false;
		} else {
			// devicePref.setValue will be called after we return true; 
			settings.devicePref.setSummary((String) newValue);
			return true;
		}
	}

}
