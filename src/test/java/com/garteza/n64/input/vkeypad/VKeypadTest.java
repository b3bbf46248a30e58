/*
 * Tests the on-screen keypad under Robolectric by loading preferences into a fresh VKeypad sized
 * 800x400, dispatching synthetic touchscreen events to its view, and checking the button mask that
 * getButtons(0) reports afterwards. The helpers map control-relative positions to pixels, count
 * press notifications and sample the shadow vibrator.
 */
package com.garteza.n64.input.vkeypad;

import static android.view.MotionEvent.*;
import static com.garteza.n64.Emulator.toShift16;
import static com.garteza.n64.Emulator.toShift24;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.View;

import com.garteza.n64.input.InputListener;
import com.garteza.n64.input.InputsTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An 800x400 pad at 160 dpi: dpad or stick at 0..144 x 256..400, A/B at 656..800 x 328..400. */
@RunWith(RobolectricTestRunner.class)
public class VKeypadTest {
	final Context context = RuntimeEnvironment.getApplication();
	final View view = new View(context);
	/**
	 * Counts onButtonPressed calls across every load in a test, since load never resets it.
	 */
	int notified;
	/**
	 * Touch size sent with every event; 0 unless a test sets it.
	 */
	float size;
	VKeypad pad;

	/**
	 * Replaces pad with a new VKeypad built from the given preference pairs.
	 */
	void load(Object... prefs) {
		InputsTest.prefs(context, prefs);
		toShift16(0); // the emulator's library is loaded by then in the app
		pad = new VKeypad(view, new InputListener() {
			public void onButtonPressed(int controller) {
				notified++;
			}

			public void onButtonReleased(int controller) {
			}
		});
		pad.loadSettings();
		pad.setSize(800, 400);
	}

	int touch(int action, float... xy) {
		// Pairs up xy as (x, y) per pointer; an odd trailing value is dropped by the integer
		// division.
		float[][] pointers = new float[xy.length / 2][];
		for (int i = 0; i < pointers.length; i++)
			pointers[i] = new float[] {xy[2 * i], xy[2 * i + 1]};
		view.dispatchTouchEvent(
				InputsTest.event(action, 0, InputDevice.SOURCE_TOUCHSCREEN, size, pointers));
		return pad.getButtons(0);
	}

	int tap(float x, float y) {
		// Reports the mask while held, then lifts so the next tap starts with nothing pressed.
		int buttons = touch(ACTION_DOWN, x, y);
		touch(ACTION_UP, x, y);
		return buttons;
	}

	/** Taps the bottom-left control at (x, y) of -1..1, y upwards. */
	int left(float x, float y) {
		// The control's centre is (72, 328), so left(.5f, .5f) taps (108, 292).
		return tap(72 + 72 * x, 328 - 72 * y);
	}

	int ab(float x) {
		// Spans the A/B area 656..800 at its vertical middle; ab(-.5f) taps x 692.
		return tap(728 + 72 * x, 364);
	}

	boolean buzzed() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		boolean buzzing = shadowOf(vibrator).isVibrating();
		// Advances the main looper 40 ms so a buzz already started can run out before the next
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		return buzzing;
	}

	@Test
	public void pointersPressTheirControlsTogether() {
		load("vkeypadScheme", "digital");
		assertEquals(0x2, touch(ACTION_DOWN, 20, 328));
		// The 0x100 puts pointer index 1 in the action, so the second pointer goes down; 0x12 is
		// the dpad's 0x2 plus 0x10.
		assertEquals(0x12, touch(ACTION_POINTER_DOWN | 0x100, 20, 328, 400, 380));
		assertEquals(0x10, touch(ACTION_POINTER_UP, 20, 328, 400, 380));
		assertEquals(0, touch(ACTION_UP, 400, 380));
		touch(ACTION_DOWN, 400, 100);
		// A pointer that went down on nothing still presses nothing after sliding onto the 0x10
		// control.
		assertEquals(0, touch(ACTION_MOVE, 400, 380));
		assertEquals(4, notified);
	}

	@Test
	public void dpadHasADeadZoneOrFourWays() {
		load("vkeypadScheme", "digital");
		assertEquals(0x1 | 0x8, left(.5f, .5f));
		// The small sideways offset adds no left; only down (0x4) is pressed.
		assertEquals(0x4, left(-.15f, -.5f));
		load("dpadDeadZone", 9);
		// The tap lands 14.4 px right of centre and presses nothing with this dead zone.
		assertEquals(0, left(.2f, 0));
		load("dpad4Way", true);
		// Four-way keeps only the larger axis, here x .5 over y .4; on the tie below, right wins.
		assertEquals(0x1, left(.5f, .4f));
		assertEquals(0x1, left(.5f, .5f));
		assertEquals(0x4, left(.3f, -.5f));
	}

	@Test
	public void aAndBBySideBetweenOrTouchSize() {
		load();
		assertEquals(0x40, ab(-.5f));
		// x 735.2 is just right of the middle, so only 0x80 is pressed.
		assertEquals(0x80, ab(.1f));
		load("inBetweenPress", true);
		assertEquals(0xC0, ab(.1f));
		assertEquals(0x40, ab(-.5f));
		load("inBetweenPress", false, "pointSizePress", true, "pointSizePressThreshold", 5);
		// Touch size .5 reaches threshold 5 and presses both A and B, while .4 below does not.
		size = .5f;
		assertEquals(0xC0, ab(-.5f));
		size = .4f;
		assertEquals(0x40, ab(-.5f));
	}

	@Test
	public void analogStickFollowsTheTouchUpToItsLimit() {
		load();
		// The touch is 36 px right of and 18 px below centre, reported as 48 and -24 with y
		// upwards.
		assertEquals(toShift16(48) | toShift24(-24), touch(ACTION_DOWN, 108, 346));
		// A far-off move is capped at 80 on both axes.
		assertEquals(toShift16(80) | toShift24(80), touch(ACTION_MOVE, 400, 0));
		assertEquals(0, touch(ACTION_UP, 400, 0));
	}

	@Test
	public void layoutFlagsSwapTheCornerControls() {
		int top = toShift16(-80) | toShift24(80), bottom = toShift16(-80) | toShift24(-80);
		// Each row gives scheme, layout, then the expected masks for taps at the top-left,
		// top-right, bottom-left and bottom-right corners.
		Object[][] layouts = {
				{"analog", "bottom_bottom", 0x20, 0x1000, bottom, 0x80},
				{"analog", "top_bottom", top, 0x1000, 0x20, 0x80},
				{"analog", "bottom_top", 0x20, 0x80, bottom, 0x1000},
				{"analog", "top_top", top, 0x80, 0x20, 0x1000},
				{"digital", "top_bottom", 0x2 | 0x8, 0x1000, 0x2000, 0x80},
				{"digital", "bottom_top", 0x2000, 0x80, 0x2 | 0x4, 0x1000}};
		for (Object[] layout : layouts) {
			load("vkeypadScheme", layout[0], "vkeypadLayout", layout[1]);
			assertArrayEquals(Arrays.copyOfRange(layout, 2, 6),
					new Object[] {tap(10, 10), tap(790, 10), tap(10, 390), tap(790, 390)});
		}
		pad.setSize(800, 960);
		// On the taller view the top-right control moves down from the corner to around y 520.
		assertEquals(0, tap(790, 10));
		assertEquals(0x80, tap(790, 520));
		load("alwaysAtCorners", true);
		pad.setSize(800, 960);
		assertEquals(0x80, tap(790, 10));
	}

	@Test
	public void buzzesOnlyOnANewPress() {
		load("vkeypadScheme", "digital");
		touch(ACTION_DOWN, 20, 328);
		assertTrue(buzzed());
		touch(ACTION_POINTER_DOWN | 0x100, 20, 328, 400, 380);
		assertTrue(buzzed());
		// Sliding the first pointer turns 0x2 into 0x1, a new press, so it buzzes.
		assertEquals(0x11, touch(ACTION_MOVE, 124, 328, 400, 380));
		assertTrue(buzzed());
		touch(ACTION_POINTER_UP, 124, 328, 400, 380);
		// Lifting a pointer presses nothing new and stays silent.
		assertFalse(buzzed());
		load("vkeypadScheme", "analog");
		// The analog stick registers but does not buzz.
		assertNotEquals(0, touch(ACTION_DOWN, 108, 328));
		assertFalse(buzzed());
		load("enableVibrator", false, "vkeypadScheme", "digital");
		touch(ACTION_DOWN, 20, 328);
		assertFalse(buzzed());
	}
}
