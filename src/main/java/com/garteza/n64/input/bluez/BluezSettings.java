/*
 * Settings screen for one Bluetooth pad, chosen by the "controller-no" extra, with a connect
 * checkbox, a paired-device list, a driver list and a key-mapping entry. onCreate registers
 * SettingsReceiver for BluezIME broadcasts, then requests this session's config and state. The
 * config reply fills and enables the driver list, and state replies flip the checkbox and enable
 * key mapping while connected. The listener classes call back into connectDevice, createIntent and
 * the preference fields. onActivityResult completes two flows they start: request code 1 after
 * Bluetooth is enabled, and code 2 after DeviceScanActivity returns a device.
 */
package com.garteza.n64.input.bluez;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.garteza.n64.R;

import java.util.Set;

/**
 * Bluetooth controller settings
 * 
 */
public class BluezSettings extends PreferenceActivity {
	private SharedPreferences prefs;
	private Preference mappingPref;
	/**
	 * One receiver handles all six BluezIME actions registered in onCreate and is unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver stateReceiver = new SettingsReceiver(this);

	ListPreference devicePref, driverPref;
	CheckBoxPreference connectPref;
	/**
	 * Zero-based; titles and preference keys use controllerNumber + 1.
	 */
	int controllerNumber;

	final Intent createIntent(String action) {
		return BluezController.createIntent(action, controllerNumber);
	}

	/**
	 * Fills parallel entry and value arrays with one extra slot for the scan item. With two bonded
	 * devices the arrays hold three entries, and the last maps to "<scan>", which
	 * DeviceChangeListener intercepts.
	 */
	private void populateDevices() {
		Set<BluetoothDevice> bondedDevices = BluetoothAdapter
				.getDefaultAdapter().getBondedDevices();
		CharSequence names[] = new CharSequence[bondedDevices.size() + 1];
		CharSequence addrs[] = new CharSequence[names.length];
		int i = 0;
		for (BluetoothDevice dev : bondedDevices) {
			names[i] = dev.getName();
			addrs[i] = dev.getAddress();
			i++;
		}
		names[i] = getString(R.string.scan_device);
		addrs[i] = "<scan>";
		devicePref.setEntries(names);
		devicePref.setEntryValues(addrs);
	}

	/**
	 * Asks BluezService to connect the given address with the given driver; the outcome comes back
	 * as a connected, disconnected or error broadcast.
	 */
	final void connectDevice(String devAddr, String driverId) {
		Intent intent = createIntent("com.hexad.bluezime.connect");
		intent.putExtra("address", devAddr);
		intent.putExtra("driver", driverId);
		startService(intent);
	}

	final void onConnected() {
		connectPref.setChecked(true);
		connectPref.setSummary(R.string.connected);
		mappingPref.setEnabled(true);
	}

	/**
	 * Leaves the summary unchanged when the driver id is null or not among the listed values,
	 * since findIndexOfValue then returns a negative index.
	 */
	final void updateDriverSummary(String driverId) {
		int i = driverPref.findIndexOfValue(driverId);
		if (i >= 0) {
			driverPref.setSummary(driverPref.getEntries()[i]);
		}
	}

	/**
	 * Returns a copy one element longer with newItem last, e.g. {"a","b"} plus "c" gives
	 * {"a","b","c"}; the input array is not modified.
	 */
	static String[] appendToArray(String[] ary, String newItem) {
		String[] newAry = new String[ary.length + 1];
		System.arraycopy(ary, 0, newAry, 0, ary.length);
		newAry[ary.length] = newItem;
		return newAry;
	}

	final void onDisconnected() {
		connectPref.setChecked(false);
		connectPref.setSummary(R.string.disconnected);
		mappingPref.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Bluetooth has just been enabled at the request of ConnectChangeListener, so the connect
		// is retried with the stored device and driver.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String devAddr = devicePref.getValue();
				String driverId = driverPref.getValue();
				if (devAddr != null && driverId != null) {
					connectPref.setChecked(true);
					connectDevice(devAddr, driverId);
				}
			}
			break;
		// A device was picked in DeviceScanActivity; commit stores its address synchronously
		// before the list value and summary are updated.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				BluetoothDevice device = data.getParcelableExtra("device");
				String addr = device.getAddress();
				prefs.edit().putString(devicePref.getKey(), addr).commit();
				devicePref.setValue(addr);
				devicePref.setSummary(addr);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controllerNumber = getIntent().getIntExtra("controller-no", 0);

		int controllerNum = controllerNumber + 1;
		setTitle(getString(R.string.controller_nth, controllerNum));
		prefs = getPreferenceManager().getSharedPreferences();

		// Set up connect checkbox
		connectPref = new CheckBoxPreference(this);
		connectPref.setTitle(getString(R.string.connect, controllerNum));
		connectPref.setOnPreferenceChangeListener(new ConnectChangeListener(
				this));

		// Set up device list
		devicePref = new ListPreference(this);
		devicePref.setKey("controller_device_" + controllerNum);
		devicePref.setTitle(R.string.select_device);
		devicePref.setDialogTitle(R.string.select_device);
		// The summary shows the stored address, or nothing if none was saved.
		devicePref.setSummary(prefs.getString(devicePref.getKey(), null));
		devicePref.setOnPreferenceChangeListener(new DeviceChangeListener(this));
		populateDevices();

		// Set up driver list
		driverPref = new ListPreference(this);
		driverPref.setKey("controller_driver_" + controllerNum);
		driverPref.setTitle(R.string.device_driver);
		driverPref.setDialogTitle(R.string.device_driver);
		driverPref
				.setOnPreferenceChangeListener(new DriverChangeListener(this));
		// Stays disabled until the config broadcast supplies the driver entries.
		driverPref.setEnabled(false);

		// Set up key mappings
		mappingPref = new Preference(this);
		mappingPref.setTitle(R.string.key_mappings);
		mappingPref
				.setOnPreferenceClickListener(new KeyMappingClickListener(this));
		// onConnected enables this entry only while the pad is connected.
		mappingPref.setEnabled(false);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(
				this);
		screen.addPreference(connectPref);
		screen.addPreference(devicePref);
		screen.addPreference(driverPref);
		screen.addPreference(mappingPref);
		setPreferenceScreen(screen);

		// The receivers are registered before the requests below so that the replies are not
		// missed.
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.config"));
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.currentstate"));
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.connected"));
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.disconnected"));
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.connecting"));
		registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.error"));
		startService(createIntent("com.hexad.bluezime.getconfig"));
		startService(createIntent("com.hexad.bluezime.getstate"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);
	}
}
