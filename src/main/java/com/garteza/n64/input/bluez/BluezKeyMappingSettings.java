/*
 * Key mapping screen for one Bluetooth pad; it stores each binding under a per-controller key and
 * uses KeyBindPreference to capture keys from BluezIME.
 */
package com.garteza.n64.input.bluez;

import com.garteza.n64.input.KeyMappingSettings;
import com.garteza.n64.input.KeyPreference;

public class BluezKeyMappingSettings extends KeyMappingSettings {
	/**
	 * Controller numbers are stored 1-based: controller 0 with name "A" gives "bt1_A".
	 * DevicePrefListener reads the digit at index 2, so only single-digit numbers round-trip.
	 */
	static String makeKey(String keyName, int controllerNo) {
		return "bt" + (controllerNo + 1) + "_" + keyName;
	}

	@Override
	protected String prefKey(String keyName) {
		return makeKey(keyName, controllerNo);
	}

	@Override
	protected KeyPreference createKeyPreference(String keyName, int keyCode) {
		KeyPreference pref = new KeyBindPreference(this, this);
		pref.setKey(makeKey(keyName, controllerNo));
		pref.setDefaultValue(keyCode);
		return pref;
	}
}
