/*
 * Opens BluezKeyMappingSettings for the controller shown on the settings screen, passing its
 * zero-based number under the same "controller-no" extra that BluezSettings reads.
 */
package com.garteza.n64.input.bluez;

import android.content.Intent;
import android.preference.Preference;

/**
 * Event listener for key mapping preference click.
 * 
 */
class KeyMappingClickListener implements Preference.OnPreferenceClickListener {
	final BluezSettings settings;
	
	KeyMappingClickListener(BluezSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(settings,
				BluezKeyMappingSettings.class);
		intent.putExtra("controller-no", settings.controllerNumber);
		settings.startActivity(intent);
		return true;
	}

}
