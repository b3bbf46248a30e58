package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Handler for scan finished broadcasts. Updates the activity UI to show that
 * a scan is no longer in progress.
 */
class ScanStopReceiver extends BroadcastReceiver {
	
	final DeviceScanActivity activity;
	
	ScanStopReceiver(DeviceScanActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only the scan indicators change here, so devices found during the scan stay listed.
		activity.waitLayout.setVisibility(View.GONE);
		activity.scanButton.setVisibility(View.VISIBLE);
		
	}
	
}
