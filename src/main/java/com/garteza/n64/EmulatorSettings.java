package com.garteza.n64;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

/**
 * The settings screen of the emulator and its controllers.
 */
public class EmulatorSettings extends PreferenceActivity
{
	/**
	 * Tells the user that the Bluetooth controllers need the BluezIME app.
	 */
	void onBluezUnavailable()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.bluetooth_controllers)
			.setMessage(R.string.bluez_unavailable)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	} // onBluezUnavailable

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Both groups hold entries keyed 1 to 4, one for each controller.
		PreferenceGroup keyboard = (PreferenceGroup)findPreference("keyboardControllers");
		PreferenceGroup bluetooth = (PreferenceGroup)findPreference("bluetoothControllers");

		for (int i = 0; i < keyboard.getPreferenceCount(); i++)
			keyboard.getPreference(i).setOnPreferenceClickListener(new ControllerSettingsClickListener(this));

		for (int i = 0; i < bluetooth.getPreferenceCount(); i++)
			bluetooth.getPreference(i).setOnPreferenceClickListener(new ControllerPrefClickListener(this));
	} // onCreate
} // EmulatorSettings
