/*
 * Receives Bluetooth discovery broadcasts and adds each newly found device to the scan activity's
 * list adapter. It ignores any other action and any device whose address already appears in the
 * activity's found-device collection.
 */
package com.garteza.n64.input.bluez;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for device discovery broadcasts.
 */
class DeviceFoundReceiver extends BroadcastReceiver {
	
	final DeviceScanActivity activity;
	
	DeviceFoundReceiver(DeviceScanActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (!BluetoothDevice.ACTION_FOUND.equals(action))
			return;
		
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		// Devices are matched by address string rather than by object, so two BluetoothDevice
		// objects for the same hardware count as a single entry.
		for (BluetoothDevice foundDevice : activity.foundDevices) {
			
			if (foundDevice.getAddress().equals(device.getAddress()))
				return; // Device is already in the list.
			
		}
		
		((DeviceListAdapter) activity.foundList.getAdapter()).add(device);
		
	}
	
}
