package com.garteza.n64;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

public class KeyMappingSettings extends PreferenceActivity {
	/**
	 * These four arrays are parallel: index i of each describes the same control, so entries must
	 * be added, removed or reordered in all of them together.
	 */
	public static final String[] preferenceKeys = {
		"km_dpad_left",        //$NON-NLS-1$
		"km_dpad_right",       //$NON-NLS-1$
		"km_dpad_up",          //$NON-NLS-1$
		"km_dpad_down",        //$NON-NLS-1$
		"km_c_left",           //$NON-NLS-1$
		"km_c_right",          //$NON-NLS-1$
		"km_c_up",             //$NON-NLS-1$
		"km_c_down",           //$NON-NLS-1$
		"km_start",            //$NON-NLS-1$
		"km_A",                //$NON-NLS-1$
		"km_B",                //$NON-NLS-1$
		"km_TL",               //$NON-NLS-1$
		"km_TR",               //$NON-NLS-1$
		"km_TZ",               //$NON-NLS-1$
		"km_analog_left",      //$NON-NLS-1$
		"km_analog_right",     //$NON-NLS-1$
		"km_analog_up",        //$NON-NLS-1$
		"km_analog_down",      //$NON-NLS-1$
		"km_analog_upleft",    //$NON-NLS-1$
		"km_analog_upright",   //$NON-NLS-1$
		"km_analog_downleft",  //$NON-NLS-1$
		"km_analog_downright", //$NON-NLS-1$
		"km_AB",               //$NON-NLS-1$
	};

	/**
	 * Bit masks for each control. Combo entries OR single buttons together, e.g. A+B is 0x0080 |
	 * 0x0040 = 0x00C0.
	 */
	public static final int[] buttonMasks = {
		0x0002, // DPAD Left
		0x0001, // DPAD Right
		0x0008, // DPAD Up
		0x0004, // DPAD Down
		0x0200, // C Left
		0x0100, // C Right
		0x0800, // C Up
		0x0400, // C Down
		0x0010, // Start
		0x0080, // A
		0x0040, // B
		0x2000, // L Trig
		0x1000, // R Trig
		0x0020, // Z Trig
		Emulator.ANALOG_LEFT, // Analog Left
		Emulator.ANALOG_RIGHT, // Analog Right
		Emulator.ANALOG_UP, // Analog Up
		Emulator.ANALOG_DOWN, // Analog Down
		0x000A, // Analog UpLeft
		0x0009, // Analog UpRight
		0x0006, // Analog DownLeft
		0x0005, // Analog DownRight
		0x00C0, // A+B
	};

	private static final int[] titleResIds = {
		R.string.km_dpad_left,
		R.string.km_dpad_right,
		R.string.km_dpad_up,
		R.string.km_dpad_down,
		R.string.km_c_left,
		R.string.km_c_right,
		R.string.km_c_up,
		R.string.km_c_down,
		R.string.km_start,
		R.string.km_A,
		R.string.km_B,
		R.string.km_TL,
		R.string.km_TR,
		R.string.km_TZ,
		R.string.km_analog_left,
		R.string.km_analog_right,
		R.string.km_analog_up,
		R.string.km_analog_down,
		R.string.km_analog_upleft,
		R.string.km_analog_upright,
		R.string.km_analog_downleft,
		R.string.km_analog_downright,
		R.string.km_AB,
};

	/**
	 * A value of 0 leaves the control unbound, and its summary reads as "none".
	 */
	public static final int[] defaultKeyCodes = {
		KeyEvent.KEYCODE_DPAD_LEFT,   // DPAD Left
		KeyEvent.KEYCODE_DPAD_RIGHT,  // DPAD Right
		KeyEvent.KEYCODE_DPAD_UP,     // DPAD Up
		KeyEvent.KEYCODE_DPAD_DOWN,   // DPAD Down
		0,                            // C Left
		0,                            // C Right
		0,                            // C Up
		0,                            // C Down
		KeyEvent.KEYCODE_BUTTON_START, // Start
		KeyEvent.KEYCODE_BUTTON_A,    // A
		KeyEvent.KEYCODE_BUTTON_B,    // B
		KeyEvent.KEYCODE_BUTTON_L2,   // L Trig
		KeyEvent.KEYCODE_BUTTON_R1,   // R Trig
		KeyEvent.KEYCODE_BUTTON_L1,   // Z Trig
		0,                            // Analog Left
		0,                            // Analog Right
		0,                            // Analog Up
		0,                            // Analog Down
		0,                            // Analog UpLeft
		0,                            // Analog UpRight
		0,                            // Analog DownLeft
		0,                            // Analog DownRight
		0,                            // A+B
	};

	static {
		// Checked once at class load, so an entry added to only some arrays fails as soon as the
		// class is used.
		if (preferenceKeys.length != buttonMasks.length ||
				titleResIds.length != buttonMasks.length ||
				defaultKeyCodes.length != buttonMasks.length)
			throw new AssertionError("Key configurations are not consistent"); //$NON-NLS-1$
	}

	/**
	 * Adds entries from index i up to, but not including, count; count is an end index, not a
	 * number of entries.
	 */
	private void addKeyPreferences(PreferenceGroup group, int i, int count) {
		for (; i < count; i++) {
			KeyPreference pref = createKeyPreference(preferenceKeys[i]);
			pref.setTitle(titleResIds[i]);
			pref.setDefaultValue(defaultKeyCodes[i]);
			group.addPreference(pref);
		}
	}

	/**
	 * Overridable so a subclass can supply its own KeyPreference type.
	 */
	protected KeyPreference createKeyPreference(String key) {
		KeyPreference pref = new KeyPreference(this);
		pref.setKey(key);
		return pref;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(prefScreen);

		// Indices 0..13 are buttons, 14..17 the four analog directions, and 18 to the end the
		// combo keys. The categories are only headers: every entry goes directly into prefScreen,
		// in array order after its header.
		addKeyPreferences(prefScreen, 0, 14);

		PreferenceCategory analog = new PreferenceCategory(this);
		analog.setTitle(R.string.analog_stick);
		prefScreen.addPreference(analog);

		addKeyPreferences(prefScreen, 14, 18);

		PreferenceCategory comboKeys = new PreferenceCategory(this);
		comboKeys.setTitle(R.string.combo_keys);
		prefScreen.addPreference(comboKeys);

		addKeyPreferences(prefScreen, 18, preferenceKeys.length);
	}
}
