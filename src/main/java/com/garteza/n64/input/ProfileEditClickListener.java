/*
 * Opens KeyProfilesActivity in save mode by passing the settings' current key values as the
 * "key-values" extra.
 */
package com.garteza.n64.input;

import android.content.Intent;
import android.preference.Preference;

/** Opens the profile list for saving the current key values. */
class ProfileEditClickListener implements Preference.OnPreferenceClickListener {
	final KeyMappingSettings settings;

	ProfileEditClickListener(KeyMappingSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent loadProfile = new Intent(settings, KeyProfilesActivity.class);
		loadProfile.putExtra("key-values", settings.readKeyValues());
		settings.startActivity(loadProfile);
		// Returning false reports the click as not consumed by this listener.
		return false;
	}
}
