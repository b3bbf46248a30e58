package com.garteza.n64.input;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listens to key events on the dialog which pops up for mapping key codes.
 */
class KeyPreferenceKeyListener implements DialogInterface.OnKeyListener {
	final KeyPreference preference;

	KeyPreferenceKeyListener(KeyPreference keyPreference) {
		preference = keyPreference;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Disallowed keys return false so the dialog's default key handling still applies.
		if (!KeyPreference.isAllowedKey(keyCode))
			return false;

		preference.applyKeyAndDismiss(keyCode);
		return true;
	}
}
