/*
 * Checks how KeyboardInput and SensorInput turn key presses, joystick and touchpad motion, and
 * orientation readings into a button word per controller, read with getButtons(index) where index
 * 0 is the first controller. Bindings and enabled controllers come from default shared preferences
 * written by prefs(), and the inputs read them only on reset(), so helpers write preferences
 * before resetting. Key and motion events go through a plain View that the input hooks, and press
 * notifications land in the pressed list. Stick positions are compared as toShift16 of x ORed with
 * toShift24 of y.
 */
package com.garteza.n64.input;

import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_X;
import static android.view.KeyEvent.KEYCODE_Y;
import static android.view.KeyEvent.KEYCODE_Z;
import static android.view.MotionEvent.*;
import static com.garteza.n64.Emulator.toShift16;
import static com.garteza.n64.Emulator.toShift24;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class InputsTest {
	final Context context = RuntimeEnvironment.getApplication();
	final View view = new View(context);
	/**
	 * Controller indexes of press notifications, in order; releases are not recorded.
	 */
	final List<Integer> pressed = new ArrayList<Integer>();
	final InputListener listener = new InputListener() {
		public void onButtonPressed(int controller) {
			pressed.add(controller);
		}

		public void onButtonReleased(int controller) {
		}
	};

	/**
	 * Writes alternating key and value arguments into the default preferences, choosing the put
	 * method by the value's type and treating anything else as a String; commit() writes at once
	 * so a following reset() sees the values.
	 */
	public static void prefs(Context context, Object... kv) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean)
				editor.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			else if (kv[i + 1] instanceof Integer)
				editor.putInt((String) kv[i], (Integer) kv[i + 1]);
			else
				editor.putString((String) kv[i], (String) kv[i + 1]);
		}
		editor.commit();
	}

	/** Each pointer is {x, y}, or {x, y, hat x, hat y}; its index is its id. */
	public static MotionEvent event(int action, int device, int source, float size,
			float[]... pointers) {
		int n = pointers.length;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = pointers[i][0];
			coords[i].y = pointers[i][1];
			coords[i].size = size;
			// Hat axes are set only for four-value pointers, so two-value pointers leave them at
			// 0.
			if (pointers[i].length > 2) {
				coords[i].setAxisValue(AXIS_HAT_X, pointers[i][2]);
				coords[i].setAxisValue(AXIS_HAT_Y, pointers[i][3]);
			}
		}
		// The obtain call passes zero times, meta and button state, precision 1, the given device
		// id and source, and no edge flags or flags.
		return obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, device, 0, source, 0);
	}

	KeyboardInput keyboard(Object... kv) {
		prefs(context, kv);
		// Bindings are read by reset(), not by construction, so the input is reset after the
		// preferences are written.
		KeyboardInput input = new KeyboardInput(view, listener);
		input.reset();
		return input;
	}

	boolean key(int code, boolean down, int repeat) {
		int action = down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
		return view.dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat));
	}

	boolean motion(int action, InputDevice device, float[]... pointers) {
		// Attaching the InputDevice gives the event its source and motion ranges;
		// motionOfOtherDevicesIsLeftToTheView shows that a joystick event without one is not
		// consumed.
		MotionEvent event = event(action, device.getId(), device.getSources(), 0, pointers);
		shadowOf(event).setDevice(device);
		return view.dispatchGenericMotionEvent(event);
	}

	/**
	 * X spans 0 to 1200 and Y 0 to 400, the sizes the touchpad region test works against.
	 */
	static InputDevice device(int id, int source) {
		return new InputDevice.Builder().setId(id).setSources(source)
				.addMotionRange(AXIS_X, source, 0, 1200, 0, 0, 0)
				.addMotionRange(AXIS_Y, source, 0, 400, 0, 0, 0).build();
	}

	@Test
	public void keysPressTheButtonsOfTheirController() {
		KeyboardInput input = keyboard("enableController_1", true, "enableController_4", true,
				"kb4_km_start", KEYCODE_X, "kb4_km_A", KEYCODE_BUTTON_A);
		// Controller 4 (index 3) has start on X, bit 16, while BUTTON_A, also bound as its A, is
		// expected to reach only the first controller with bit 128.
		assertTrue(key(KEYCODE_X, true, 0));
		assertTrue(key(KEYCODE_BUTTON_A, true, 0));
		assertEquals(Arrays.asList(3, 0), pressed);
		assertEquals(16, input.getButtons(3));
		assertEquals(128, input.getButtons(0));
		key(KEYCODE_X, false, 0);
		assertEquals(0, input.getButtons(3));
	}

	@Test
	public void repeatsAreConsumedAndOnlyChangesNotify() {
		KeyboardInput input = keyboard("enableController_1", true, "km_start", KEYCODE_BUTTON_A);
		// An unbound key is not consumed; a repeat of a bound key is consumed but changes no
		// button.
		assertFalse(key(KEYCODE_X, true, 0));
		assertTrue(key(KEYCODE_BUTTON_A, true, 1));
		assertEquals(0, input.getButtons(0));
		key(KEYCODE_BUTTON_A, true, 0);
		key(KEYCODE_BUTTON_A, true, 0);
		// BUTTON_A is expected to set both 128 and start's 16, one key acting on two buttons; the
		// second identical down changes nothing.
		assertEquals(128 | 16, input.getButtons(0));
		key(KEYCODE_BUTTON_A, false, 0);
		assertEquals(0, input.getButtons(0));
		assertEquals(Arrays.asList(0, 0), pressed);
	}

	@Test
	public void bindingChangesApplyAtTheNextReset() {
		KeyboardInput input = keyboard();
		// With no controller enabled, keys are not consumed.
		assertFalse(key(KEYCODE_BUTTON_A, true, 0));
		prefs(context, "enableController_1", true, "enableController_2", true);
		input.reset();
		assertTrue(key(KEYCODE_BUTTON_A, true, 0));
		prefs(context, "km_A", KEYCODE_Y);
		// New bindings take effect only after reset(); after it Y is consumed even on key up, and
		// BUTTON_A no longer is once km_A moved away from it.
		assertFalse(key(KEYCODE_Y, true, 0));
		input.reset();
		assertTrue(key(KEYCODE_Y, false, 0));
		prefs(context, "kb2_km_A", KEYCODE_Z);
		input.reset();
		key(KEYCODE_Z, true, 0);
		// kb2_ keys bind the second controller, read at index 1.
		assertEquals(128, input.getButtons(1));
		assertFalse(key(KEYCODE_BUTTON_A, true, 0));
	}

	@Test
	public void joystickMovesTheStickOfTheFirstController() {
		KeyboardInput input = keyboard();
		InputDevice stick = device(3, InputDevice.SOURCE_JOYSTICK);
		assertTrue(motion(ACTION_MOVE, stick, new float[] {.5f, -.5f}));
		// x 0.5 gives 40 and y -0.5 gives 40, so y is inverted; the hat pair (-1, 1) next gives
		// -80 on both while X and Y are 0.
		assertEquals(toShift16(40) | toShift24(40), input.getButtons(0));
		motion(ACTION_MOVE, stick, new float[] {0, 0, -1, 1});
		assertEquals(toShift16(-80) | toShift24(-80), input.getButtons(0));
		// A down action is consumed yet leaves the stick where it was.
		assertTrue(motion(ACTION_DOWN, stick, new float[] {0, 0}));
		assertEquals(toShift16(-80) | toShift24(-80), input.getButtons(0));
		assertEquals(Arrays.asList(0, 0), pressed);
	}

	@Test
	public void motionOfOtherDevicesIsLeftToTheView() {
		KeyboardInput input = keyboard();
		// Trackball motion is not consumed, nor is joystick-sourced motion whose event carries no
		// InputDevice.
		assertFalse(motion(ACTION_MOVE, device(4, InputDevice.SOURCE_TRACKBALL), new float[] {1, 1}));
		assertFalse(view.dispatchGenericMotionEvent(
				event(ACTION_MOVE, 3, InputDevice.SOURCE_JOYSTICK, 0, new float[] {1, 1})));
		assertEquals(0, input.getButtons(0));
	}

	@Test
	public void touchpadLeftRegionIsTheStickAndRightRegionTheCButtons() {
		KeyboardInput input = keyboard();
		InputDevice pad = device(5, InputDevice.SOURCE_TOUCHPAD);
		float[] stick = {300, 100}, center = {1050, 350};
		motion(ACTION_DOWN, pad, stick);
		// The first finger, down at (300, 100) on the 1200 by 400 pad, steers the stick to (40,
		// -40).
		assertEquals(toShift16(40) | toShift24(-40), input.getButtons(0));
		// 0x100 puts pointer index 1 into the action's pointer-index bits, so the second finger,
		// at (1100, 200), lands on the right and sets 0x100.
		motion(ACTION_POINTER_DOWN | 0x100, pad, stick, new float[] {1100, 200});
		assertEquals(toShift16(40) | toShift24(-40) | 0x100, input.getButtons(0));
		motion(ACTION_MOVE, pad, new float[] {1100, 300}, center);
		// The stick finger keeps steering after moving to x 1100, saturating x at 80; the other
		// finger, moved to (1050, 350), now sets 0x800 instead of 0x100.
		assertEquals(toShift16(80) | toShift24(40) | 0x800, input.getButtons(0));
		motion(ACTION_POINTER_UP, pad, stick, center);
		// POINTER_UP with index 0 lifts the stick finger, centring the stick while the right-hand
		// button stays.
		assertEquals(0x800, input.getButtons(0));
		motion(ACTION_UP, pad, center);
		motion(ACTION_DOWN, pad, new float[] {600, 200});
		// A touch at (600, 200) is expected to hit neither region.
		assertEquals(0, input.getButtons(0));
	}

	/**
	 * Registers an orientation sensor before the input is built, then resets the input so it
	 * listens with the given sensitivity.
	 */
	SensorInput sensor(int sensitivity) {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(context.getSystemService(SensorManager.class)).addSensor(sensor);
		SensorInput input = new SensorInput(context, listener);
		input.setSensitivity(sensitivity);
		input.reset();
		return input;
	}

	/**
	 * Sends one reading with azimuth 0 and the given pitch and roll to every registered listener.
	 */
	void tilt(float pitch, float roll) {
		ShadowSensorManager manager = shadowOf(context.getSystemService(SensorManager.class));
		manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getSensorList(Sensor.TYPE_ORIENTATION).get(0))
				.setValues(new float[] {0, pitch, roll}).build());
	}

	@Test
	public void tiltFollowsTheScreenRotation() {
		SensorInput input = sensor(5);
		// Each rotation step maps the stick (x, y) to (-y, x): (40, 32), (-32, 40), (-40, -32),
		// (32, -40).
		int[][] sticks = {{40, 32}, {-32, 40}, {-40, -32}, {32, -40}};
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay()).setRotation(rotation);
			tilt(10, -12.5f);
			assertEquals(toShift16(sticks[rotation][0]) | toShift24(sticks[rotation][1]),
					input.getButtons(0));
		}
	}

	@Test
	public void sensitivityScalesTiltUpToTheStickLimit() {
		SensorInput input = sensor(10);
		tilt(-15, -5);
		tilt(-15, -5);
		// At sensitivity 10 the y value stops at -80; tilt only drives index 0.
		assertEquals(toShift16(40) | toShift24(-80), input.getButtons(0));
		assertEquals(0, input.getButtons(1));
		assertEquals(Arrays.asList(0, 0), pressed);
		// release() must unregister the sensor listener.
		input.release();
		assertTrue(shadowOf(context.getSystemService(SensorManager.class)).getListeners().isEmpty());
	}
}
