/*
 * Forwards BluezIME connection broadcasts for this app's sessions to BluezController, calling
 * connectPad or disconnectPad for the matching pad index.
 */
package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event handler for BluezIME connection state change.
 * 
 */
class ConnectionStateReceiver extends BroadcastReceiver {
	final BluezController owner;
	
	ConnectionStateReceiver(BluezController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int index = BluezController.getSessionIndex(intent);
		// Drops broadcasts for other clients' sessions and any index outside 0–3, including the
		// values that a non-digit session suffix produces.
		if (index < 0 || index >= owner.padStates.length) return;
	
		String action = intent.getAction();
		if ("com.hexad.bluezime.currentstate".equals(action)) {
			if (intent.getBooleanExtra("connected", false)) {
				owner.connectPad(index);
			} else {
				owner.disconnectPad(index);
			}
		} else if ("com.hexad.bluezime.connected".equals(action)) {
			owner.connectPad(index);
		} else if ("com.hexad.bluezime.disconnected".equals(action)) {
			owner.disconnectPad(index);
		}
	}
}
