/*
 * Lets the user pick a Bluetooth device by listing bonded devices and running discovery; newly
 * found devices go into foundDevices, which backs the second list. Four receivers, each created
 * with a reference to this activity, react to discovery start and finish, found devices and bond
 * changes. DeviceClickListener ends the activity through finishWithDevice. The result is
 * RESULT_CANCELED unless a device is picked, in which case the "device" extra carries it back to
 * BluezSettings.
 */
package com.garteza.n64.input.bluez;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garteza.n64.R;

import java.util.ArrayList;

/**
 * Bluetooth device scanning activity
 * 
 */
public class DeviceScanActivity extends Activity {
	ListView pairedList, foundList;
	LinearLayout waitLayout;
	TextView waitLabel;
	Button scanButton;
	private TextView pairedLabel;
	/**
	 * Null when the device has no Bluetooth; onCreate then shows an alert and never starts a scan.
	 */
	BluetoothAdapter adapter;
	/**
	 * Backing list of the found-device adapter; it stays null when there is no Bluetooth adapter.
	 */
	ArrayList<BluetoothDevice> foundDevices;
	private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(
			this);
	private BroadcastReceiver discoveryStartedReceiver = new ScanStartReceiver(
			this);
	private BroadcastReceiver discoveryFinishedReceiver = new ScanStopReceiver(
			this);
	private BroadcastReceiver bondStateReceiver = new BondStateReceiver(this);
	private BroadcastReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);

	/**
	 * If Bluetooth is off, asks the user to enable it and scans again from onActivityResult on
	 * success. Otherwise it restarts discovery, so a scan already running starts over.
	 */
	final void startScan() {
		if (!adapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		} else {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			adapter.startDiscovery();
		}
	}

	/**
	 * The result is set before finish so the caller's onActivityResult receives the device.
	 */
	final void finishWithDevice(BluetoothDevice device) {
		Intent result = new Intent();
		result.putExtra("device", device);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) startScan();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		// Default result, so backing out, or the path with no Bluetooth, reports a cancel.
		setResult(RESULT_CANCELED);

		// Find all views
		pairedLabel = (TextView) findViewById(R.id.PairedDeviceLabel);
		pairedList = (ListView) findViewById(R.id.PairedDeviceList);
		foundList = (ListView) findViewById(R.id.FoundDeviceList);
		waitLayout = (LinearLayout) findViewById(R.id.WaitLayoutGroup);
		waitLabel = (TextView) findViewById(R.id.WaitLabelText);
		scanButton = (Button) findViewById(R.id.ScanButton);

		// Register receivers
		registerReceiver(discoveryStartedReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		registerReceiver(discoveryFinishedReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		registerReceiver(deviceFoundReceiver, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));
		registerReceiver(bondStateReceiver, new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED));

		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("No bluetooth device found");
			alertDialog.show();
		} else {
			// Populate the paired device list
			ArrayList<BluetoothDevice> arr = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
			pairedList.setAdapter(new DeviceListAdapter(this, this,
					R.layout.devicelist_item, arr));
			// With no bonded devices the paired label and list are hidden, though the list still
			// gets its adapter.
			if (arr.size() == 0) {
				pairedLabel.setVisibility(View.GONE);
				pairedList.setVisibility(View.GONE);
			}

			// Set up the list of found devices
			foundDevices = new ArrayList<BluetoothDevice>();
			foundList.setAdapter(new DeviceListAdapter(this, this,
					R.layout.devicelist_item, foundDevices));

			// Set up click listener
			pairedList.setOnItemClickListener(itemClickListener);
			foundList.setOnItemClickListener(itemClickListener);

			scanButton.setOnClickListener(new ScanButtonListener(this));

			startScan();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Discovery is cancelled only when the activity is finishing. The unregister calls below
		// run whether or not an adapter exists, which works because onCreate registers all four
		// receivers before checking for one.
		if (isFinishing() && adapter != null) {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
		}

		unregisterReceiver(discoveryStartedReceiver);
		unregisterReceiver(discoveryFinishedReceiver);
		unregisterReceiver(deviceFoundReceiver);
		unregisterReceiver(bondStateReceiver);
	}
}
