/*
 * Key-binding preference that, while its dialog is open, listens for BluezIME keypress broadcasts
 * through the settings activity instead of using a key listener, and stops listening when the
 * dialog is dismissed.
 */
package com.garteza.n64.input.bluez;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;

import com.garteza.n64.input.KeyPreference;

/**
 * Preference widget that accepts key binding from BluezIME.
 * 
 */
class KeyBindPreference extends KeyPreference {
	private final BroadcastReceiver receiver = new KeyPressReceiver(this);
	final BluezKeyMappingSettings settings;

	public KeyBindPreference(BluezKeyMappingSettings settings, Context context) {
		super(context);
		this.settings = settings;
	}

	@Override
	protected void setKeyListener(AlertDialog.Builder builder) {
		// The receiver is registered on the settings activity rather than on this preference, so
		// it stays active until onDismiss removes it.
		settings.registerReceiver(receiver, new IntentFilter(
				"com.hexad.bluezime.keypress"));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		settings.unregisterReceiver(receiver);
	}
}
