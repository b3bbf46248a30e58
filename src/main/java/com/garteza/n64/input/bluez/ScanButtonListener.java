/*
 * Forwards each click on the scan button to the activity's startScan method.
 */
package com.garteza.n64.input.bluez;

import android.view.View;

/**
 * Click listener for the scan button.
 */
class ScanButtonListener implements View.OnClickListener {
	
	final DeviceScanActivity activity;
	
	ScanButtonListener(DeviceScanActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void onClick(View v) {
		
		activity.startScan();
		
	}
	
}
