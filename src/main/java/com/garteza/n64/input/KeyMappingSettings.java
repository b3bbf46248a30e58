/*
 * Preference screen that maps Android key codes to N64 controls for one controller, chosen by the
 * "controller-no" intent extra. Four parallel arrays, indexed by control slot, give each slot's
 * preference key name, title, default key code and emulator button mask; the static block fails if
 * their lengths differ. onCreate builds one KeyPreference per slot in three groups, and prefixKey
 * gives each stored key a per-controller prefix. readKeyValues and applyKeyValues read and write
 * the whole mapping as an int array in slot order.
 */
package com.garteza.n64.input;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.garteza.n64.Emulator;
import com.garteza.n64.R;

public class KeyMappingSettings extends PreferenceActivity {

	public static final String[] keyNames;

	private static final int[] titleResIds;

	public static final int[] keyCodes;

	/**
	 * Bits sent to the emulator for each slot. Diagonal slots combine two analog directions, and
	 * the last entry, 192, is 128 | 64, the masks of the A and B slots, so one key presses both.
	 */
	public static final int[] buttonMasks = { 2, 1, 8, 4, 512, 256, 2048,
			1024, 16, 128, 64, 8192, 4096, 32, Emulator.ANALOG_LEFT,
			Emulator.ANALOG_RIGHT, Emulator.ANALOG_UP, Emulator.ANALOG_DOWN,
			Emulator.ANALOG_UP | Emulator.ANALOG_LEFT,
			Emulator.ANALOG_UP | Emulator.ANALOG_RIGHT,
			Emulator.ANALOG_DOWN | Emulator.ANALOG_LEFT,
			Emulator.ANALOG_DOWN | Emulator.ANALOG_RIGHT, 192 };

	/**
	 * Zero-based controller index, read from the intent in onCreate; 0 is the first controller.
	 */
	public int controllerNo;

	static {
		keyNames = new String[] { "km_dpad_left", "km_dpad_right",
				"km_dpad_up", "km_dpad_down", "km_c_left", "km_c_right",
				"km_c_up", "km_c_down", "km_start", "km_A", "km_B", "km_TL",
				"km_TR", "km_TZ", "km_analog_left", "km_analog_right",
				"km_analog_up", "km_analog_down", "km_analog_upleft",
				"km_analog_upright", "km_analog_downleft",
				"km_analog_downright", "km_AB" };

		titleResIds = new int[] { R.string.km_dpad_left,
				R.string.km_dpad_right, R.string.km_dpad_up,
				R.string.km_dpad_down, R.string.km_c_left, R.string.km_c_right,
				R.string.km_c_up, R.string.km_c_down, R.string.km_start,
				R.string.km_A, R.string.km_B, R.string.km_TL, R.string.km_TR,
				R.string.km_TZ, R.string.km_analog_left,
				R.string.km_analog_right, R.string.km_analog_up,
				R.string.km_analog_down, R.string.km_analog_upleft,
				R.string.km_analog_upright, R.string.km_analog_downleft,
				R.string.km_analog_downright, R.string.km_AB };

		// One entry per key name. Indices not assigned below (4 to 7 and 14 to 22) stay 0, meaning
		// no default key.
		keyCodes = new int[keyNames.length];
		keyCodes[0] = KeyEvent.KEYCODE_DPAD_LEFT;
		keyCodes[1] = KeyEvent.KEYCODE_DPAD_RIGHT;
		keyCodes[2] = KeyEvent.KEYCODE_DPAD_UP;
		keyCodes[3] = KeyEvent.KEYCODE_DPAD_DOWN;
		keyCodes[8] = KeyEvent.KEYCODE_BUTTON_START;
		keyCodes[9] = KeyEvent.KEYCODE_BUTTON_A;
		keyCodes[10] = KeyEvent.KEYCODE_BUTTON_B;
		keyCodes[11] = KeyEvent.KEYCODE_BUTTON_L2;
		keyCodes[12] = KeyEvent.KEYCODE_BUTTON_R1;
		keyCodes[13] = KeyEvent.KEYCODE_BUTTON_L1;

		int numKeys = buttonMasks.length;
		if (keyNames.length != numKeys || titleResIds.length != numKeys
				|| keyCodes.length != numKeys)
			throw new AssertionError("Key configurations are not consistent");
	}

	/**
	 * Controller 0 keeps the bare name; the others get a "kb" prefix with the 1-based number, e.g.
	 * controllerNo 1 and "km_A" give "kb2_km_A".
	 */
	static String prefixKey(String keyName, int controllerNo) {
		return controllerNo > 0 ? ("kb" + (controllerNo + 1) + "_" + keyName)
				: keyName;
	}

	/**
	 * Adds the slots in the half-open range from startIndex to endIndex, taking each key name,
	 * default code and title from the parallel arrays.
	 */
	private void addPreferences(PreferenceGroup screen, int startIndex,
			int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			KeyPreference preference = createKeyPreference(keyNames[i],
					keyCodes[i]);
			preference.setTitle(titleResIds[i]);
			screen.addPreference(preference);
		}
	}

	/**
	 * Writes value i to slot i, both on the shown preference and in shared preferences, and
	 * commits once at the end. The preferences must already exist from onCreate, and an array
	 * longer than keyNames throws.
	 */
	private void applyKeyValues(int[] values) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		for (int i = 0; i < values.length; i++) {
			String prefKey = prefKey(keyNames[i]);
			((KeyPreference) findPreference(prefKey)).setValue(values[i]);
			editor.putInt(prefKey, values[i]);
		}

		editor.commit();
	}

	/**
	 * Returns each slot's current value from its preference object, in the slot order that
	 * applyKeyValues expects.
	 */
	final int[] readKeyValues() {
		int[] result = new int[keyNames.length];
		for (int i = 0; i < result.length; i++)
			result[i] = ((KeyPreference) findPreference(prefKey(keyNames[i])))
					.getValue();
		return result;
	}

	protected String prefKey(String keyName) {
		return prefixKey(keyName, controllerNo);
	}

	/**
	 * Only controller 0 gets the built-in default key codes; other controllers keep the
	 * KeyPreference default of 0, meaning no key.
	 */
	protected KeyPreference createKeyPreference(String keyName,
			int defaultKeyCode) {
		KeyPreference p = new KeyPreference(this);
		p.setKey(prefixKey(keyName, controllerNo));
		if (controllerNo == 0)
			p.setDefaultValue(defaultKeyCode);
		return p;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A result for request code 1 that comes back with RESULT_OK carries a "key-values" array,
		// which replaces the whole mapping.
		case 1:
			if (resultCode == RESULT_OK)
				applyKeyValues(data.getIntArrayExtra("key-values"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controllerNo = getIntent().getIntExtra("controller-no", 0);

		setTitle(getString(R.string.controller_nth, controllerNo + 1));

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(
				this);
		setPreferenceScreen(screen);

		Preference loadProfileButton = new Preference(this);
		loadProfileButton.setTitle(R.string.load_profile);
		loadProfileButton
				.setOnPreferenceClickListener(new ProfileSelectClickListener(
						this));
		screen.addPreference(loadProfileButton);

		Preference saveProfileButton = new Preference(this);
		saveProfileButton.setTitle(R.string.save_profile);
		saveProfileButton
				.setOnPreferenceClickListener(new ProfileEditClickListener(this));
		screen.addPreference(saveProfileButton);

		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(R.string.key_mappings);
		screen.addPreference(category);
		// Slots 0 to 13 are the buttons, 14 to 17 the analog directions, and 18 onward the
		// diagonal and A+B combos.
		addPreferences(screen, 0, 14);

		category = new PreferenceCategory(this);
		category.setTitle(R.string.analog_stick);
		screen.addPreference(category);
		addPreferences(screen, 14, 18);

		category = new PreferenceCategory(this);
		category.setTitle(R.string.combo_keys);
		screen.addPreference(category);
		addPreferences(screen, 18, keyNames.length);
	}
}
