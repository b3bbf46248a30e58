/*
 * Applies BluezIME stick and key broadcasts to the connected pad's button word and notifies the
 * listener only when the word changes.
 */
package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garteza.n64.Emulator;

/**
 * Event handler for BluezIME joystick input.
 * 
 */
class PadInputReceiver extends BroadcastReceiver {
	final BluezController owner;
	
	PadInputReceiver(BluezController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int index = BluezController.getSessionIndex(intent);
		if (index < 0 || index >= owner.padStates.length || owner.padStates[index] == null)
			return;

		String action = intent.getAction();
		int buttons = owner.padStates[index].buttons, value;
		if ("com.hexad.bluezime.directionalchange".equals(action)) {
			value = intent.getIntExtra("value", 0);
			switch (intent.getIntExtra("direction", 100)) {
			case 0:
				// Axis values are scaled by 80/128 with truncation, so 64 becomes 40 and 127
				// becomes 79. Bits 16–23 are cleared before the direction-0 value is merged; for
				// direction 1 the value is negated and merged after keeping only bits 0–23.
				buttons = (buttons & ~0x00FF0000) | Emulator.toShift16(value * 80 / 128);
				break;
			case 1:
				buttons = (buttons & 0x00FFFFFF) | Emulator.toShift24(-value * 80 / 128);
				break;
			}
		} else if ("com.hexad.bluezime.keypress".equals(action)) {
			int act = intent.getIntExtra("action", 100);
			int keyCode = intent.getIntExtra("key", 0);
			// Unmapped key codes give mask 0, so the press changes nothing; unknown action or
			// direction codes also leave buttons as they were.
			int keyMask = owner.padStates[index].keyMap.get(keyCode, 0);
			switch (act) {
			case 0: // down
				buttons |= keyMask;
				break;
			case 1: // up
				buttons &= ~keyMask;
				break;
			}
		}
		if (owner.padStates[index].buttons != buttons) {
			owner.padStates[index].buttons = buttons;
			owner.listener.onButtonPressed(index);
		}
	}
}
