/*
 * Reacts to a tap on a per-controller preference: if the Bluez controller is not available it
 * hands off to the settings activity, otherwise it opens BluezSettings for that controller.
 */
package com.garteza.n64;

import android.content.Intent;
import android.preference.Preference;

import com.garteza.n64.input.bluez.BluezController;
import com.garteza.n64.input.bluez.BluezSettings;

class ControllerPrefClickListener implements Preference.OnPreferenceClickListener {

	final EmulatorSettings settings;

	ControllerPrefClickListener(EmulatorSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!BluezController.isAvailable(settings))
			settings.onBluezUnavailable();
		else {
			// The preference key is 1-based, so key "2" yields controller-no 1; a non-numeric key
			// makes Integer.valueOf throw.
			int controllerNo = Integer.valueOf(preference.getKey()) - 1;
			Intent intent = new Intent(settings, BluezSettings.class);
			intent.putExtra("controller-no", controllerNo);
			settings.startActivity(intent);
		}
		return true;
	}
}
