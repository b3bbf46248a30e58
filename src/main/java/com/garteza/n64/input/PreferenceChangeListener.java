package com.garteza.n64.input;

import android.content.SharedPreferences;

/**
 * Listens for changes of default shared preferences, so as to reload values if
 * the user has changed key mappings to this instance.
 */
class PreferenceChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	final KeyboardInput owner;

	PreferenceChangeListener(KeyboardInput keyboardInput) {
		owner = keyboardInput;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String name) {
		// For KeyboardInput, only key mapping and toggles are relevant.
		if (name.startsWith("enableController_") || name.startsWith("km_")
				|| name.startsWith("kb") && name.charAt(3) == '_') {
			// The reload is deferred to the next reset(); this only marks the bindings as stale.
			owner.dirty = true;
		}
	}
}
