/*
 * Turns broadcasts from the BluezIME service into per-controller button state for up to four pads.
 * start registers ConnectionStateReceiver and PadInputReceiver, then asks the service for each
 * session's state. Connection broadcasts call connectPad or disconnectPad, which create or drop
 * that pad's PadState entry in padStates. Input broadcasts edit its buttons, which getButtons
 * returns. Each pad's key map is built from shared preferences and rebuilt on the next connect
 * once DevicePrefListener has marked it dirty. release must follow start, since it unregisters the
 * receivers that start registered.
 */
package com.garteza.n64.input.bluez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.garteza.n64.input.InputController;
import com.garteza.n64.input.InputListener;
import com.garteza.n64.input.KeyMappingSettings;

/**
 * Bluetooth joystick input controller. Works through BlueZIME app.
 * 
 */
public class BluezController extends InputController {
	/**
	 * Indexed by controller number 0–3; a null slot means that pad is not connected, which
	 * isControllerEnabled, getButtons and PadInputReceiver all rely on.
	 */
	final PadState[] padStates = new PadState[4];

	private final BroadcastReceiver stateReceiver = new ConnectionStateReceiver(
			this);
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new DevicePrefListener(this);
	private final BroadcastReceiver inputReceiver = new PadInputReceiver(this);

	// Get session ID out of intent, to distinguish messages to different clients
	static int getSessionIndex(Intent intent) {
		String sessionID = intent
				.getStringExtra("com.hexad.bluezime.sessionid");
		// Accepts only the session prefix plus exactly one character and returns that character
		// minus '0', so "com.garteza.n64.pad-2" gives 2; a non-digit suffix yields an out-of-range
		// number that callers reject with their bounds checks.
		if (sessionID != null && sessionID.length() == "com.garteza.n64.pad-".length() + 1
				&& sessionID.startsWith("com.garteza.n64.pad-")) {
			return sessionID.charAt("com.garteza.n64.pad-".length()) - '0';
		} else {
			return -1;
		}
	}

	/**
	 * Addresses the request explicitly to BluezService and tags it with this pad's session id, so
	 * replies can be routed back through getSessionIndex.
	 */
	static Intent createIntent(String action, int controllerNo) {
		Intent intent = new Intent(action);
		intent.setClassName("com.hexad.bluezime",
				"com.hexad.bluezime.BluezService");
		intent.putExtra("com.hexad.bluezime.sessionid",
				"com.garteza.n64.pad-" + controllerNo);
		return intent;
	}

	/**
	 * @param context
	 *            Application context
	 * @return true if BluezIME is installed on the device.
	 */
	public static boolean isAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(
					"com.hexad.bluezime", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Buttons are reset to 0 so no input carries over from an earlier connection, and
	 * onButtonReleased tells the listener about the cleared state.
	 */
	final void connectPad(int controllerNo) {
		if (padStates[controllerNo] == null)
			padStates[controllerNo] = new PadState();
		padStates[controllerNo].buttons = 0;
		// The key map is rebuilt only here, so binding changes made while a pad is connected take
		// effect at its next connect.
		if (padStates[controllerNo].keyMap == null
				|| padStates[controllerNo].dirty) {
			padStates[controllerNo].dirty = false;
			padStates[controllerNo].keyMap = buildMapping(controllerNo);
		}
		listener.onButtonReleased(controllerNo);
	}

	final void disconnectPad(int controllerNo) {
		padStates[controllerNo] = null;
		listener.onButtonReleased(controllerNo);
	}

	/**
	 * For each key name, reads the bound key code from the "bt<n>_<name>" preference, falling back
	 * to the default code, and ORs that button's mask into the entry for the code; if two buttons
	 * are both bound to code 96, map.get(96) returns both masks combined, so one key press sets
	 * both.
	 */
	private SparseArray<Integer> buildMapping(int controllerNo) {
		int[] buttonMasks = KeyMappingSettings.buttonMasks;
		int[] defaultMapping = KeyMappingSettings.keyCodes;
		String[] keyNames = KeyMappingSettings.keyNames;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SparseArray<Integer> map = new SparseArray<Integer>();

		for (int i = 0; i < keyNames.length; i++) {
			String key = BluezKeyMappingSettings.makeKey(keyNames[i], controllerNo);
			int code = prefs.getInt(key, defaultMapping[i]);
			int mask = buttonMasks[i];
			map.put(code, map.get(code, 0) | mask);
		}

		return map;
	}

	public BluezController(Context context, InputListener listener) {
		super(context, listener);
		PreferenceManager.getDefaultSharedPreferences(this.context)
				.registerOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	public void start() {
		context.registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.currentstate"));
		context.registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.connected"));
		context.registerReceiver(stateReceiver, new IntentFilter(
				"com.hexad.bluezime.disconnected"));
		context.registerReceiver(inputReceiver, new IntentFilter(
				"com.hexad.bluezime.directionalchange"));
		context.registerReceiver(inputReceiver, new IntentFilter(
				"com.hexad.bluezime.keypress"));
		// Sends one getstate request per slot 0–3; the answers arrive as currentstate broadcasts
		// and fill padStates.
		for (int i = 0; i < padStates.length; i++) {
			context.startService(createIntent("com.hexad.bluezime.getstate", i));
		}
	}

	/**
	 * Sends the on/off rumble flag as a featurechange request for that pad's session.
	 */
	public final void setRumble(int controllerNo, boolean on) {
		Intent intent = createIntent("com.hexad.bluezime.featurechange", controllerNo);
		intent.putExtra("rumble", on);
		context.startService(intent);
	}

	@Override
	public boolean isControllerEnabled(int controllerNo) {
		// controllerNo must be 0–3, or the array access throws.
		return padStates[controllerNo] != null;
	}

	@Override
	public int getButtons(int controllerNo) {
		return padStates[controllerNo] == null ? 0 : padStates[controllerNo].buttons;
	}

	@Override
	public void release() {
		// Each unregister throws IllegalArgumentException if start has not registered that
		// receiver.
		context.unregisterReceiver(stateReceiver);
		context.unregisterReceiver(inputReceiver);
	}
}
