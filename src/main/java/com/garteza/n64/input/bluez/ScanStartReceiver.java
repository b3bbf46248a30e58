package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garteza.n64.R;

/**
 * Handler for scan start broadcasts. Updates the activity UI to show that a
 * scan is in progress.
 */
class ScanStartReceiver extends BroadcastReceiver {
	
	final DeviceScanActivity activity;
	
	ScanStartReceiver(DeviceScanActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The list is emptied at scan start, so each scan shows only devices found in that scan.
		((DeviceListAdapter) activity.foundList.getAdapter()).clear();
		activity.waitLabel.setText(R.string.devicelist_scanningfordevices);
		activity.waitLayout.setVisibility(View.VISIBLE);
		// The scan button stays hidden until the stop broadcast shows it again.
		activity.scanButton.setVisibility(View.GONE);
		
	}
	
}
