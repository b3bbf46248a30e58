package com.garteza.n64;

import android.content.Intent;
import android.preference.Preference;

import com.garteza.n64.input.KeyMappingSettings;

/**
 * Opens an activity for configuring the input devices for a controller.
 */
class ControllerSettingsClickListener implements Preference.OnPreferenceClickListener
{
	final EmulatorSettings settings;

	/**
	 * Creates a new click listener for the settings Activity.
	 */
	ControllerSettingsClickListener(EmulatorSettings settings)
	{
		this.settings = settings;
	} // ControllerSettingsClickListener

	public boolean onPreferenceClick(Preference pref)
	{
		// Preference keys are 1-based controller numbers, so key "1" means controller 0. A key
		// that is not a number throws NumberFormatException.
		int controllerNo = Integer.valueOf(pref.getKey()).intValue() - 1;
		Intent intent = new Intent(settings, KeyMappingSettings.class);
		intent.putExtra("controller-no", controllerNo);
		settings.startActivity(intent);
		return true;
	} // onPreferenceClick
} // ControllerSettingsClickListener
