/*
 * Binds the first key pressed on the matching pad: keypress broadcasts whose session index equals
 * the mapping screen's controller number go to applyKeyAndDismiss.
 */
package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event listener for BluezIME key down event.
 * 
 */
class KeyPressReceiver extends BroadcastReceiver {
	final KeyBindPreference owner;
	
	KeyPressReceiver(KeyBindPreference owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluezController.getSessionIndex(intent) != owner.settings.controllerNo) return;
		
		String action = intent.getAction();
		if ("com.hexad.bluezime.keypress".equals(action)) {
			// A missing "key" extra binds code 0.
			int keyCode = intent.getIntExtra("key", 0);
			owner.applyKeyAndDismiss(keyCode);
		}
	}
}
