/*
 * Tests the BluezIME bridge: its settings screen, the device scan screen, key binding through
 * BluezIME key presses, and BluezController, all driven by broadcasts that imitate BluezIME. bz()
 * builds such an intent with a session id naming this app's pad N, and send() broadcasts it and
 * idles the main looper so receivers run before the assertions. Broadcasts for pad 0 drive the
 * settings screen, which stores under controller_*_1, while pad 1 reads the bt2_ keys. The
 * Bluetooth adapter is enabled before each test.
 */
package com.garteza.n64.input.bluez;

import static com.garteza.n64.input.KeyMappingTest.click;
import static com.garteza.n64.input.KeyMappingTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.garteza.n64.Emulator;
import com.garteza.n64.R;
import com.garteza.n64.input.InputListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	static final String ADDR = "00:11:22:33:44:55";
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Receivers tell their own pads from other pads and other apps by this session id, as
	 * otherSessionsIgnored shows.
	 */
	static Intent bz(String action, int pad) {
		return new Intent("com.hexad.bluezime." + action)
				.putExtra("com.hexad.bluezime.sessionid", "com.garteza.n64.pad-" + pad);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	static BluezSettings settings() {
		return Robolectric.buildActivity(BluezSettings.class).setup().get();
	}

	/**
	 * Passes the same names as driver ids and as display names.
	 */
	static Intent config(int pad, String... drivers) {
		return bz("config", pad).putExtra("drivernames", drivers).putExtra("driverdisplaynames", drivers);
	}

	@Test
	public void configFillsDriverListAddingWiimoteWhereMissing() {
		prefs.edit().putString("controller_driver_1", "wiimote").commit();
		BluezSettings a = settings();
		// The driver list stays disabled until a config broadcast arrives.
		assertFalse(a.driverPref.isEnabled());
		send(config(0, "zeemote"));
		// A stored driver missing from the reported list is appended, so "wiimote" follows
		// "zeemote"; when reported, the reported order is kept.
		assertArrayEquals(new String[] { "zeemote", "wiimote" }, a.driverPref.getEntryValues());
		assertTrue(a.driverPref.isEnabled());
		assertEquals("Wiimote (beta)", a.driverPref.getSummary());
		send(config(0, "wiimote", "bgp100"));
		assertArrayEquals(new String[] { "wiimote", "bgp100" }, a.driverPref.getEntryValues());
	}

	@Test
	public void connectRefusedWithoutDeviceOrDriver() {
		BluezSettings a = settings();
		// Connect checks for a device before a driver and toasts for the first one missing,
		// leaving the switch unchecked.
		click(a, a.connectPref);
		assertEquals("Select a device first.", ShadowToast.getTextOfLatestToast());
		a.devicePref.setValue(ADDR);
		click(a, a.connectPref);
		assertEquals("Select a driver first.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.connectPref.isChecked());
		a.driverPref.setValue("wiimote");
		click(a, a.connectPref);
		// With both set, the newest started service carries the connect action, ADDR and the
		// driver.
		List<Intent> started = shadowOf(a).getAllStartedServices();
		Intent connect = started.get(started.size() - 1);
		assertEquals("com.hexad.bluezime.connect", connect.getAction());
		assertEquals(ADDR, connect.getStringExtra("address"));
		assertEquals("wiimote", connect.getStringExtra("driver"));
	}

	@Test
	public void connectedDisconnectedAndErrorShown() {
		BluezSettings a = settings();
		// Preference 3 is enabled only while connected.
		Preference mapping = a.getPreferenceScreen().getPreference(3);
		send(bz("connected", 0));
		assertTrue(a.connectPref.isChecked() && mapping.isEnabled());
		assertEquals("Connected", a.connectPref.getSummary());
		send(bz("disconnected", 0));
		assertFalse(a.connectPref.isChecked() || mapping.isEnabled());
		assertEquals("Not connected", a.connectPref.getSummary());
		send(bz("connected", 0));
		// An error broadcast unchecks connect and toasts its message.
		send(bz("error", 0).putExtra("message", "boom"));
		assertFalse(a.connectPref.isChecked());
		assertEquals("Error: boom", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts a discovery, which must empty the list, then reports each address as found and checks
	 * the row count.
	 */
	void scan(ListView found, int count, String... addresses) {
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		assertEquals(0, found.getCount());
		for (String addr : addresses)
			send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr)));
		assertEquals(count, found.getCount());
	}

	@Test
	public void eachScanListsItsFoundDevicesOnceAndReturnsThePickedOne() {
		BluezSettings a = settings();
		click(a, a.devicePref);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		idle();
		Intent request = shadowOf(a).getNextStartedActivity();
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, request).setup().get();
		ListView found = scan.findViewById(R.id.FoundDeviceList);
		// ADDR found twice is listed once, giving 2 rows.
		scan(found, 2, "00:00:00:00:00:01", ADDR, ADDR);
		send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// After discovery finishes, the scan button starts a new scan that lists only what it
		// finds.
		scan.scanButton.performClick();
		scan(found, 1, ADDR);
		shadowOf(found).performItemClick(0);
		assertTrue(scan.isFinishing());
		// Picking a row finishes with the address as result; receiving it sets the device summary
		// and stores it under controller_device_1.
		shadowOf(a).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(ADDR, a.devicePref.getSummary());
		assertEquals(ADDR, prefs.getString("controller_device_1", null));
	}

	@Test
	public void keyBoundThroughBluezKeypress() {
		BluezKeyMappingSettings a = Robolectric.buildActivity(BluezKeyMappingSettings.class).setup().get();
		Preference p = a.findPreference("bt1_km_A");
		click(a, p);
		// A BluezIME key press with no action extra binds the key while the mapping dialog is
		// open, then closes the dialog.
		send(bz("keypress", 0).putExtra("key", KeyEvent.KEYCODE_BUTTON_X));
		assertEquals(KeyEvent.KEYCODE_BUTTON_X, prefs.getInt("bt1_km_A", 0));
		assertEquals("Button X", p.getSummary());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Each listener call is recorded as p or r followed by the controller number.
	 */
	BluezController controller(List<String> calls) {
		BluezController c = new BluezController(app, new InputListener() {
			public void onButtonPressed(int n) {
				calls.add("p" + n);
			}

			public void onButtonReleased(int n) {
				calls.add("r" + n);
			}
		});
		c.start();
		return c;
	}

	/**
	 * action 0 and 1 are the values of KeyEvent.ACTION_DOWN and ACTION_UP.
	 */
	Intent key(int pad, int action, int key) {
		return bz("keypress", pad).putExtra("action", action).putExtra("key", key);
	}

	/**
	 * Always for pad 1; direction 0 and 1 each take a signed value.
	 */
	Intent stick(int direction, int value) {
		return bz("directionalchange", 1).putExtra("direction", direction).putExtra("value", value);
	}

	@Test
	public void padKeysAndStickMappedIntoItsController() {
		// Pad 1 reads bt2_ keys, so BUTTON_X becomes 64 beside BUTTON_A's 128.
		prefs.edit().putInt("bt2_km_B", KeyEvent.KEYCODE_BUTTON_X).commit();
		List<String> calls = new ArrayList<>();
		BluezController c = controller(calls);
		send(bz("connected", 1));
		assertTrue(c.isControllerEnabled(1));
		assertFalse(c.isControllerEnabled(0));
		send(key(1, 0, KeyEvent.KEYCODE_BUTTON_A));
		send(key(1, 0, KeyEvent.KEYCODE_BUTTON_X));
		send(stick(0, 128));
		send(stick(1, -128));
		// Direction 0 at 128 and direction 1 at -128 give ANALOG_RIGHT and ANALOG_UP.
		assertEquals(128 | 64 | Emulator.ANALOG_RIGHT | Emulator.ANALOG_UP, c.getButtons(1));
		send(key(1, 1, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(64 | Emulator.ANALOG_RIGHT | Emulator.ANALOG_UP, c.getButtons(1));
		send(bz("disconnected", 1));
		assertFalse(c.isControllerEnabled(1));
		// Disconnecting disables pad 1 and clears its buttons.
		assertEquals(0, c.getButtons(1));
		// The connect and the disconnect each give r1, and each of the five inputs between them
		// gives p1, the key release included.
		assertEquals("[r1, p1, p1, p1, p1, p1, r1]", calls.toString());
	}

	@Test
	public void otherSessionsIgnored() {
		BluezSettings a = settings();
		// Broadcasts for pad 1 leave the settings screen, which follows pad 0, untouched.
		send(config(1, "zeemote"));
		send(bz("connected", 1));
		assertFalse(a.driverPref.isEnabled() || a.connectPref.isChecked());
		List<String> calls = new ArrayList<>();
		BluezController c = controller(calls);
		// Another app's session id is ignored; pad 0's own connect gives only r0, and a key for
		// pad 1, never connected, changes nothing.
		send(bz("connected", 0).putExtra("com.hexad.bluezime.sessionid", "com.another.app.pad-0"));
		send(bz("connected", 0));
		send(key(1, 0, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(0, c.getButtons(0));
		assertEquals("[r0]", calls.toString());
	}
}
