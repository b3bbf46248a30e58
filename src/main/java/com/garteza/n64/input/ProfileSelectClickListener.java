package com.garteza.n64.input;

import android.content.Intent;
import android.preference.Preference;

/** Starts an activity to popup a list of profiles for selection. */
class ProfileSelectClickListener implements Preference.OnPreferenceClickListener {
	final KeyMappingSettings settings;

	ProfileSelectClickListener(KeyMappingSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent loadProfile = new Intent(settings, KeyProfilesActivity.class);
		// Started for a result so the loaded key values come back to the settings screen.
		settings.startActivityForResult(loadProfile, 1);
		return false;
	}
}
