/*
 * Returns the tapped Bluetooth device from the scan screen to its caller, stopping discovery
 * first.
 */
package com.garteza.n64.input.bluez;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

/**
 * Event listener for device list item click.
 * 
 */
class DeviceClickListener implements AdapterView.OnItemClickListener {
	final DeviceScanActivity activity;
	
	DeviceClickListener(DeviceScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BluetoothDevice device = (BluetoothDevice) view.getTag();
		// Rows with no tag are ignored, so the activity stays open.
		if (device != null) {
			// Return device to caller
			activity.adapter.cancelDiscovery();
			activity.finishWithDevice(device);
		}
	}
}
