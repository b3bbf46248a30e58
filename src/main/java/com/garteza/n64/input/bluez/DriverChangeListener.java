/*
 * Shows the chosen driver's display name as the driver list summary and returns true so the list
 * preference stores the new value.
 */
package com.garteza.n64.input.bluez;

import android.preference.Preference;

/**
 * Event listener for driver preference change.
 * 
 */
class DriverChangeListener implements Preference.OnPreferenceChangeListener {
	final BluezSettings settings;
	
	DriverChangeListener(BluezSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		settings.updateDriverSummary((String) newValue);
		return true;
	}
}
