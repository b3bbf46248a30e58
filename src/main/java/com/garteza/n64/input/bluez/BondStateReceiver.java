package com.garteza.n64.input.bluez;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for bond state broadcasts. Hands the device to the activity once
 * it is bonded.
 */
class BondStateReceiver extends BroadcastReceiver {
	
	final DeviceScanActivity activity;
	
	BondStateReceiver(DeviceScanActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A missing extra counts as BOND_NONE and is ignored.
		int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
				BluetoothDevice.BOND_NONE);
		
		// Any state other than bonded, such as bonding, leaves the activity open.
		if (bondState != BluetoothDevice.BOND_BONDED)
			return;
		
		activity.finishWithDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		
	}
	
}
