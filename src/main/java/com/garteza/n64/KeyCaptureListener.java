package com.garteza.n64;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Hands each key pressed on the key preference dialog to its preference.
 */
class KeyCaptureListener implements DialogInterface.OnKeyListener {
	final KeyPreference preference;

	KeyCaptureListener(KeyPreference keyPreference) {
		preference = keyPreference;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		preference.onKeyCaptured(keyCode);
		return true;
	}
}
