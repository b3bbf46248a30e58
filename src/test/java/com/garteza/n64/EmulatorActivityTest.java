/*
 * Robolectric tests that start EmulatorActivity on small ROM files made by TestGame.rom, then
 * check the core's state lines read through TestGame.state. They cover opening and rejecting a
 * ROM, keyboard keys, the Bluetooth pad, rumble, rebinding a pad key while the game is paused, and
 * the tilt sensor across pause and resume. BluezIME events are simulated as broadcasts with the
 * main looper idled after each one, so receivers run before the next check.
 */
package com.garteza.n64;

import static com.garteza.n64.TestGame.rom;
import static com.garteza.n64.TestGame.start;
import static com.garteza.n64.TestGame.state;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garteza.n64.input.KeyMappingTest;
import com.garteza.n64.input.bluez.BluezKeyMappingSettings;
import com.garteza.n64.input.bluez.BluezSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest
{
	private static void bluez(String action, int pad, int key)
	{
		// The session id names the pad as pad-0, pad-1 and so on. The action extra is always 0,
		// and only the key and the broadcast action vary.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.hexad.bluezime." + action)
			.putExtra("com.hexad.bluezime.sessionid", "com.garteza.n64.pad-" + pad)
			.putExtra("action", 0).putExtra("key", key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(EmulatorActivity game, int action)
	{
		long now = SystemClock.uptimeMillis();
		// Every touch lands at (400, 479), which is inside the 800 by 480 keypad size set in the
		// rumble test.
		shadowOf(game).getContentView().dispatchTouchEvent(
			MotionEvent.obtain(now, now, action, 400, 479, 0));
	}

	@Test
	public void madeUpRomOpensAndRuns() throws Exception
	{
		EmulatorActivity game = start(rom("RUNS", 1, 0x45)).get();
		assertFalse(game.isFinishing());
		// A made-up ROM that the core accepts runs unpaused: paused 0.
		assertTrue(state().containsAll(List.of("name RUNS", "crc 4E36342000000001", "paused 0")));
	}

	@Test
	public void romTheCoreRejectsEndsTheScreenWithAMessage() throws Exception
	{
		File rom = rom("BAD", 1, 0x45);
		// Overwriting the ROM with 64 zero bytes makes openRom fail. The screen must then finish
		// and show the failure toast.
		Files.write(rom.toPath(), new byte[64]);
		assertTrue(start(rom).get().isFinishing());
		assertEquals("The game could not be opened.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundKeyPressesAndReleasesTheFirstControllersButton() throws Exception
	{
		// Setting enableController_1 turns up as controller 0 in the state lines. The last field
		// reads 128 while Z is held and 0 after it is released.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("enableController_1", true).putInt("km_A", KeyEvent.KEYCODE_Z).commit();
		EmulatorActivity game = start(rom("KEYS", 1, 0x45)).get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
		assertTrue(state().contains("controller 0 1 1 128"));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
		assertTrue(state().contains("controller 0 1 1 0"));
	}

	@Test
	public void bluetoothPadConnectsItsControllerAndSendsItsKeys() throws Exception
	{
		TestGame.installBluezIme();
		start(rom("PAD", 1, 0x45));
		// Before the connected broadcast, the second field is 0. Connecting pad 1 turns it to 1,
		// and BUTTON_A then sets 128.
		assertTrue(state().contains("controller 1 0 1 0"));
		bluez("connected", 1, 0);
		assertTrue(state().contains("controller 1 1 1 0"));
		bluez("keypress", 1, KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(state().contains("controller 1 1 1 128"));
	}

	@Test
	public void rumbleVibratesThePhoneAndSilencesTheKeypadUntilItStops() throws Exception
	{
		EmulatorActivity game = start(rom("RUMBLE", 1, 0x45)).get();
		// loadSettings and setSize are called directly, as onStartGL and onResizeGL would, so the
		// keypad has sized controls to touch.
		game.virtualKeypad.loadSettings();
		game.virtualKeypad.setSize(800, 480);
		ShadowVibrator vibrator = shadowOf(game.vibrator);
		VibrationCallback rumble = new VibrationCallback(game);

		rumble.onStartVibrate(0);
		// Rumble plays a pattern of 0 then 500 ms, repeating from index 0.
		assertArrayEquals(new long[] { 0, 500 }, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		touch(game, MotionEvent.ACTION_DOWN);
		// While rumble runs, a keypad touch must not replace it with a 33 ms tap. After rumble
		// stops and the vibrator is cancelled, a touch gives that 33 ms tap again.
		assertNotEquals(33, vibrator.getMilliseconds());

		touch(game, MotionEvent.ACTION_UP);
		rumble.onStopVibrate(0);
		assertTrue(vibrator.isCancelled());
		touch(game, MotionEvent.ACTION_DOWN);
		assertEquals(33, vibrator.getMilliseconds());
	}

	@Test
	public void rumbleGoesToAConnectedBluetoothPadInstead() throws Exception
	{
		TestGame.installBluezIme();
		EmulatorActivity game = start(rom("PADRUMBLE", 1, 0x45)).get();
		bluez("connected", 0, 0);
		// Earlier service starts are cleared, so the next one taken is the rumble request.
		shadowOf(game).clearStartedServices();
		new VibrationCallback(game).onStartVibrate(0);
		// With pad 0 connected, the phone stays still. A featurechange service request with rumble
		// set goes to that pad's session instead.
		assertFalse(shadowOf(game.vibrator).isVibrating());
		Intent sent = shadowOf(game).getNextStartedService();
		assertEquals("com.hexad.bluezime.featurechange", sent.getAction());
		assertTrue(sent.getBooleanExtra("rumble", false));
		assertEquals("com.garteza.n64.pad-0", sent.getStringExtra("com.hexad.bluezime.sessionid"));
	}

	/** Opens the screen that the given screen starts through its preference. */
	private static <T extends PreferenceActivity> T open(PreferenceActivity from, Preference entry,
		Class<T> screen)
	{
		// KeyMappingTest.click clicks the preference. The screen it started is then built from the
		// recorded intent.
		KeyMappingTest.click(from, entry);
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void padKeyBoundAgainFromTheGameMenuWorksOnReturnOnceBluezImeAnswers() throws Exception
	{
		TestGame.installBluezIme();
		ActivityController<EmulatorActivity> screen = start(rom("REBIND", 1, 0x45));
		EmulatorActivity game = screen.get();
		bluez("connected", 0, 0);
		shadowOf(game).clickMenuItem(R.id.menu_settings);
		// The game is paused as it would be on leaving it, so the key is rebound while the game is
		// not running.
		screen.pause();
		EmulatorSettings settings = Robolectric.buildActivity(EmulatorSettings.class,
			shadowOf(game).getNextStartedActivity()).setup().get();
		BluezSettings pad = open(settings,
			((PreferenceGroup)settings.findPreference("bluetoothControllers")).getPreference(0), BluezSettings.class);
		bluez("connected", 0, 0);
		BluezKeyMappingSettings mapping = open(pad,
			pad.getPreferenceScreen().getPreference(3), BluezKeyMappingSettings.class);
		// Clicking bt1_km_A opens its key dialog. The next pad keypress, BUTTON_X, is captured as
		// the new binding for A.
		KeyMappingTest.click(mapping, mapping.findPreference("bt1_km_A"));
		bluez("keypress", 0, KeyEvent.KEYCODE_BUTTON_X);

		shadowOf(game).clearStartedServices();
		screen.resume();
		// On resume, each getstate request is answered with a currentstate broadcast. Only the
		// session ending in -0 reports itself connected. BUTTON_X must then press A, 128, on
		// controller 0.
		for (Intent sent; (sent = shadowOf(game).getNextStartedService()) != null;)
		{
			String session = sent.getStringExtra("com.hexad.bluezime.sessionid");
			if (sent.getAction().equals("com.hexad.bluezime.getstate"))
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.hexad.bluezime.currentstate")
					.putExtra("com.hexad.bluezime.sessionid", session).putExtra("connected", session.endsWith("-0")));
		}
		bluez("keypress", 0, KeyEvent.KEYCODE_BUTTON_X);
		assertTrue(state().contains("controller 0 1 1 128"));
	}

	@Test
	public void tiltSensorIsListenedToOnlyWhileTheGameRuns() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("enableSensor", true).commit();
		ShadowSensorManager sensors = shadowOf(
			RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		// An orientation sensor is added so SensorInput has something to register with. A listener
		// must be present while running, gone after pause and back after resume.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<EmulatorActivity> screen = start(rom("TILT", 1, 0x45));
		assertFalse(sensors.getListeners().isEmpty());
		screen.pause();
		assertTrue(sensors.getListeners().isEmpty());
		screen.resume();
		assertFalse(sensors.getListeners().isEmpty());
	}
}
