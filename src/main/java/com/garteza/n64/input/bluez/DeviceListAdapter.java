/*
 * Renders the scan activity's Bluetooth devices as list rows showing name and address, reusing a
 * recycled row view whenever the list supplies one.
 */
package com.garteza.n64.input.bluez;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garteza.n64.R;

import java.util.ArrayList;

/**
 * Adapter for the Bluetooth device list.
 */
class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {
	
	final DeviceScanActivity activity;
	
	/**
	 * This is the same list handed to the ArrayAdapter superclass, and getView reads it directly
	 * by position.
	 */
	private ArrayList<BluetoothDevice> devices;
	
	public DeviceListAdapter(DeviceScanActivity activity, Context c,
			int textViewResourceId, ArrayList<BluetoothDevice> devices) {
		
		super(c, textViewResourceId, devices);
		
		this.activity = activity;
		this.devices = devices;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// A new row is inflated only when no recycled view is offered; otherwise the old row's
		// text views are simply overwritten below.
		if (v == null) {
			
			LayoutInflater vi = (LayoutInflater)super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = vi.inflate(R.layout.devicelist_item, null);
			
		}
		
		TextView nameView = (TextView)v.findViewById(R.id.DeviceName);
		TextView addressView = (TextView)v.findViewById(R.id.DeviceAddress);
		
		BluetoothDevice device = devices.get(position);
		// The device is stored as the row's tag so a click handler can get it back from the view.
		// The tag may be null.
		v.setTag(device);
		
		// A null entry hides both text views and leaves an empty row, instead of failing on
		// getName.
		if (device == null) {
			
			nameView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			
		}
		else {
			
			nameView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
			
			nameView.setText(device.getName());
			addressView.setText(device.getAddress());
			
		}
		
		return v;
		
	}
	
}
