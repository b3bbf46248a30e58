/*
 * Runs one ROM on a SurfaceView and feeds the player's input to the single Emulator core. onCreate
 * starts the core with the config folder and opens the ROM named by the Intent's data, finishing
 * with a toast if either step fails. It then builds a list of inputs: the keyboard, plus the
 * virtual keypad, tilt sensor and Bluetooth pad when enabled or available. updateController merges
 * their states for one controller and hands the result to the core. onResume reapplies the saved
 * settings, starts the inputs and resumes the core; onPause pauses the core and releases the
 * inputs. Menu picks open the state slots, and their results come back through onActivityResult.
 */
package com.garteza.n64;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garteza.n64.actionbar.ActionBarHelper;
import com.garteza.n64.input.InputController;
import com.garteza.n64.input.KeyboardInput;
import com.garteza.n64.input.SensorInput;
import com.garteza.n64.input.bluez.BluezController;
import com.garteza.n64.input.vkeypad.VKeypad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The game screen: runs the ROM given as the Intent's data and passes the player's input to the
 * emulator.
 */
public class EmulatorActivity extends Activity
{
	/**
	 * Request codes that let onActivityResult tell a save slot pick from a load slot pick.
	 */
	private static final int REQUEST_SAVE_STATE = 1;
	private static final int REQUEST_LOAD_STATE = 2;

	/**
	 * Every method here drives this one core object from Emulator.getInstance.
	 */
	final Emulator emulator = Emulator.getInstance();
	/**
	 * GLCallback makes this context current, releases it and swaps its buffers, so it must be set
	 * before the GL thread calls in.
	 */
	EglHelper renderer;
	/**
	 * Stays null unless BluezController.isAvailable was true in onCreate.
	 */
	BluezController bluetoothController;
	Vibrator vibrator;
	/**
	 * Stays null when the enableVKeypad setting is off, which is why GLCallback checks it before
	 * each use.
	 */
	VKeypad virtualKeypad;
	/**
	 * Filled in onCreate in a fixed order: the keyboard first, then the keypad, the sensor and the
	 * Bluetooth pad as enabled. updateController merges all of them.
	 */
	final ArrayList<InputController> inputControllers = new ArrayList<InputController>();
	private ActionBarHelper actionBar;

	/**
	 * Draws the on-screen keypad over each frame. Its methods run on the emulator's GL thread.
	 */
	static class GLCallback implements Emulator.GLCallback
	{
		final EmulatorActivity activity;

		GLCallback(EmulatorActivity activity)
		{
			this.activity = activity;
		} // GLCallback

		public void onStartGL()
		{
			// The context must be current on this thread before the keypad makes its textures just
			// below.
			activity.renderer.makeCurrent();

			// The keypad's controls make GL textures, so they are loaded on this thread.
			if (activity.virtualKeypad != null)
				activity.virtualKeypad.loadSettings();
		} // onStartGL

		public void onStopGL()
		{
			activity.renderer.releaseCurrent();
		} // onStopGL

		public void onResizeGL(int height, int width)
		{
			if (activity.virtualKeypad != null)
				activity.virtualKeypad.setSize(width, height);
		} // onResizeGL

		public void onDrawGL()
		{
			if (activity.virtualKeypad != null)
				activity.virtualKeypad.draw();

			// The buffers are swapped after the keypad is drawn, so the keypad is part of the
			// frame that is shown.
			activity.renderer.swapBuffers();
		} // onDrawGL
	} // GLCallback

	/**
	 * Tells the emulator whether any input has the controller enabled, and which buttons they hold
	 * for it.
	 */
	void updateController(int controllerNo)
	{
		// With an empty input list the controller ends up disabled with no buttons held.
		boolean enabled = false;
		int buttons = 0;

		for (InputController ic : inputControllers)
		{
			// A controller is enabled if any one input enables it. Button masks are ORed together,
			// so keyboard bit 128 plus keypad bit 16 gives 144.
			enabled |= ic.isControllerEnabled(controllerNo);
			buttons |= ic.getButtons(controllerNo);
		}

		emulator.enableController(controllerNo, enabled);
		emulator.setKeyStates(controllerNo, buttons);
	} // updateController

	/**
	 * Opens the save state slots of this ROM, to save into or to load from.
	 */
	private void showStateSlots(boolean saveMode)
	{
		// StateSlotsActivity derives each slot file from this prefix, for example SAVELOAD.st1 for
		// a ROM named SAVELOAD.
		File savePrefix = new File(AppDirectories.getSaveDir(), emulator.getRomGoodName());

		Intent intent = new Intent(this, StateSlotsActivity.class);
		intent.putExtra("saveMode", saveMode);
		intent.setData(Uri.fromFile(savePrefix));
		startActivityForResult(intent, saveMode ? REQUEST_SAVE_STATE : REQUEST_LOAD_STATE);
	} // showStateSlots

	/**
	 * Writes the emulator's screen as a PNG file.
	 */
	private void saveScreenshot(File file) throws IOException
	{
		// The first call only asks for the screen's size.
		int[] size = new int[2];
		emulator.readScreen(ByteBuffer.allocateDirect(0), size);

		// Four bytes per pixel, matching ARGB_8888. A 320 by 240 screen needs 307200 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(size[0] * size[1] * 4);
		emulator.readScreen(pixels, size);

		Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(pixels);

		// The finally block closes the stream even if compress throws. PNG is lossless, so the
		// quality value 100 has no effect.
		OutputStream out = new FileOutputStream(file);
		try
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		finally
		{
			out.close();
		}
	} // saveScreenshot

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick returns before data is read, because data may then be null.
		if (resultCode != RESULT_OK)
			return;

		String path = data.getData().getPath();

		switch (requestCode)
		{
			case REQUEST_SAVE_STATE:
				emulator.saveState(path);

				try
				{
					// The screenshot is written next to the slot file, under the name
					// StateSlotsActivity derives. The slot list shows it in that slot's row.
					saveScreenshot(StateSlotsActivity.getScreenshotFile(new File(path)));
				}
				catch (IOException e)
				{
					// The state is saved without its screenshot.
					e.printStackTrace();
				}
				break;

			case REQUEST_LOAD_STATE:
				emulator.loadState(path);
				break;
		}
	} // onActivityResult

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SurfaceView view = new SurfaceView(this);
		view.getHolder().addCallback(new SurfaceCallback(this));
		// Keys reach the inputs through the view, so it must take the focus.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		setContentView(view);
		view.requestFocus();

		// Because of short-circuiting, openRom is never called if startup fails. On this early
		// finish, onDestroy still calls closeRom and shutdown.
		if (!emulator.startup(AppDirectories.getConfigDir().getAbsolutePath())
				|| !emulator.openRom(getIntent().getData().getPath()))
		{
			Toast.makeText(this, R.string.rom_open_failed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// All the inputs share this one listener.
		ControllerListener listener = new ControllerListener(this);

		// The keyboard input also takes joystick and touchpad motion.
		inputControllers.add(new KeyboardInput(view, listener));

		// The keypad is on by default and the sensor is off by default. Sensor sensitivity
		// defaults to 5.
		if (prefs.getBoolean("enableVKeypad", true))
		{
			virtualKeypad = new VKeypad(view, listener);
			inputControllers.add(virtualKeypad);
		}

		if (prefs.getBoolean("enableSensor", false))
		{
			SensorInput sensorInput = new SensorInput(this, listener);
			sensorInput.setSensitivity(prefs.getInt("sensorSensitivity", 5));
			inputControllers.add(sensorInput);
		}

		// This is true only when the BluezIME app is installed; the tests install it before
		// expecting a pad.
		if (BluezController.isAvailable(this))
		{
			bluetoothController = new BluezController(this, listener);
			inputControllers.add(bluetoothController);
		}

		emulator.setRumbleCallback(new VibrationCallback(this));
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		// The action bar is hidden while the game runs. The menu key brings it back.
		actionBar = ActionBarHelper.forActivity(this);
		// forActivity may return null. In that case the menu key is left to the default handling
		// in onKeyDown.
		if (actionBar != null)
			actionBar.hide(getWindow().getDecorView());
	} // onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.emulator, menu);
		return true;
	} // onCreateOptionsMenu

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The ROM is closed before the core shuts down.
		emulator.closeRom();
		emulator.shutdown();
	} // onDestroy

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed only when there is an action bar to toggle.
		if (keyCode == KeyEvent.KEYCODE_MENU && actionBar != null)
		{
			if (actionBar.isShowing())
				actionBar.hide(getWindow().getDecorView());
			else
				actionBar.show(getWindow().getDecorView());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	} // onKeyDown

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;

		switch (item.getItemId())
		{
			case R.id.menu_save_state:
				showStateSlots(true);
				break;

			case R.id.menu_load_state:
				showStateSlots(false);
				break;

			case R.id.menu_cheats:
				startActivity(new Intent(this, CheatsActivity.class));
				break;

			case R.id.menu_reset:
				emulator.reset();
				break;

			case R.id.menu_gs_button:
				// The item's check mark is flipped first, and its new state goes to the core. In
				// the tests the first click sets it to 1.
				item.setChecked(!item.isChecked());
				emulator.setGSButton(item.isChecked());
				break;

			case R.id.menu_settings:
				startActivity(new Intent(this, EmulatorSettings.class));
				break;

			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	} // onOptionsItemSelected

	@Override
	protected void onPause()
	{
		super.onPause();
		// The core is paused before the inputs are released, so no input reaches a paused game.
		// Releasing also drops the sensor listener.
		emulator.pause();

		for (InputController ic : inputControllers)
			ic.release();
	} // onPause

	@Override
	protected void onResume()
	{
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		emulator.enableSound(prefs.getBoolean("enableSound", true));
		emulator.setSoundVolume(prefs.getInt("soundVolume", 100));
		// The on/off flag and the frame count are separate settings. The count defaults to 2 even
		// while skipping is off.
		emulator.setFrameSkipping(prefs.getBoolean("enableFrameSkipping", false),
			prefs.getInt("frameSkipping", 2));
		emulator.setSpeed(prefs.getInt("speed", 100));
		emulator.setStretchVideo(prefs.getBoolean("stretchVideo", false));
		emulator.enableExternalTextures(prefs.getBoolean("externalTextures", false));
		emulator.enableFog(prefs.getBoolean("enableFog", true));
		boolean rumble = prefs.getBoolean("enableRumble", true);

		// Each input is started and then reset before the controller states are rebuilt below.
		for (InputController ic : inputControllers)
		{
			ic.start();
			ic.reset();
		}

		// All four controllers, 0 to 3, get the same rumble setting and then the merged state of
		// every input.
		for (int i = 0; i < 4; i++)
		{
			emulator.enableRumble(i, rumble);
			updateController(i);
		}

		// The core is resumed last, after the settings and controller states are in place.
		emulator.resume();
	} // onResume
} // EmulatorActivity
