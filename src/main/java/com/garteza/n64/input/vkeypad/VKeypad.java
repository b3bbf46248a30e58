/*
 * On-screen keypad input controller. loadSettings reads preferences and builds the controls
 * through a layout and a factory. setSize places them, draw renders them through native calls, and
 * a touch listener feeds their values into setKeyState. The combined state is reported only for
 * player 0, and new presses trigger a short vibration when enabled. loadSettings must run before
 * setSize or draw, because both use the layout and controls it creates.
 */
package com.garteza.n64.input.vkeypad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.garteza.n64.input.InputController;
import com.garteza.n64.input.InputListener;

public class VKeypad extends InputController {
	
	Control[] controls;
	/**
	 * Maps each pointer id to the control that pointer went down on. TouchListener reads and
	 * updates it.
	 */
	SparseArray<Control> activePointers = new SparseArray<Control>(4);
	private int keyState;
	private boolean vibrateEnabled = true;
	private float transparency;
	private View view;
	private Vibrator vibrator;
	private Layout layout;
	private boolean atCorners;
	
	public VKeypad(View view, InputListener listener) {
		
		super(view.getContext(), listener);
		
		this.view = view;
		
		this.view.setOnTouchListener(touchListener);
		
	}
	
	private int getLayoutType(SharedPreferences prefs) {
		
		String layout = prefs.getString("vkeypadLayout", null);
		
		if ("top_bottom".equals(layout))
			return 0x1;
		else if ("bottom_top".equals(layout))
			return 0x2;
		
		// Bit 0x1 moves the left-side main control to the top and bit 0x2 moves the right-side
		// one. Unknown or missing values give 0.
		return "top_top".equals(layout) ? 0x3 : 0x0;
		
	}
	
	private native void startDrawing(float transparency);
	private native void endDrawing();
	private native void resize(int width, int height);
	private native void setup();
	
	Control findControlAt(float x, float y) {
		
		// Where controls overlap, the first hit in array order wins.
		for (Control control : controls) {
			
			if (control.hitTest(x, y))
				return control;
			
		}
		
		return null;
		
	}
	
	private static Layout createLayout(SharedPreferences prefs) {
		
		String scheme = prefs.getString("vkeypadScheme", "analog");
		
		return "digital".equals(scheme) ? new DigitalLayout()
				: new AnalogLayout();
		
	}
	
	// True if any of the low 16 bits set in newState were clear in oldState.
	private static boolean hasNewPresses(int oldState, int newState) {
		
		// For example, old 0x0041 and new 0x0042 give xor 0x0003, which masked with new gives
		// 0x0002, so the result is true. Releases alone never count as new presses.
		newState &= 0xffff;
		oldState ^= newState;
		oldState &= newState;
		
		return (oldState != 0);
		
	}
	
	final void setKeyState(int state) {
		
		if (this.keyState != state) {
			
			if (vibrator != null && vibrateEnabled
					&& hasNewPresses(keyState, state))
				vibrator.vibrate(33);
			
			this.keyState = state;
			// The listener receives 0 whatever bits changed; the actual state is read through
			// getButtons.
			listener.onButtonPressed(0);
			
		}
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this field is already set when the
	 * constructor registers it.
	 */
	private View.OnTouchListener touchListener = new TouchListener(this);
	
	public void setSize(int width, int height) {
		
		resize(width, height);
		
		RectF dest = new RectF(0, 0, width, height);
		
		if (!atCorners) {
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			// Unless controls are pinned to the corners, a view taller than 2.8 inches limits the
			// layout to its bottom 2.8 inches. For example, ydpi 160 gives 448 pixels. A limit
			// under 320 pixels keeps the full area.
			if (dest.height() / metrics.ydpi > 2.8f) {
				
				float realHeight = metrics.ydpi * 2.8f;
				
				if (realHeight >= 320)
					dest.top = dest.bottom - realHeight;
				
			}
			
		}
		
		layout.placeControls(dest);
		
	}
	
	public final void setVibrateEnabled(boolean enabled) {
		
		this.vibrateEnabled = enabled;
		
	}
	
	@Override
	public int getButtons(int player) {
		
		return player == 0 ? keyState : 0;
		
	}
	
	public void detach() {
		
		view.setOnTouchListener(null);
		
	}
	
	public void draw() {
		
		startDrawing(transparency);
		
		for (Control control : controls)
			control.draw();
		
		endDrawing();
		
	}
	
	public void loadSettings() {
		
		setup();
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		this.atCorners = prefs.getBoolean("alwaysAtCorners", false);
		
		this.transparency = prefs.getInt("vkeypadTransparency", 50);
		// Maps the 0..100 preference to 0.10..0.90. The default of 50 gives 0.5.
		this.transparency = (transparency * 0.8f + 10) / 100;
		
		// Turning vibration off drops the vibrator. Otherwise an existing vibrator is kept across
		// reloads.
		if (!prefs.getBoolean("enableVibrator", true))
			this.vibrator = null;
		else if (this.vibrator == null)
			this.vibrator = (Vibrator)context.getSystemService(
					Context.VIBRATOR_SERVICE);
		
		this.layout = createLayout(prefs);
		
		ControlFactory factory = new PreferenceControlFactory(
				context.getResources(), prefs);
		
		// Controls are rebuilt on every load, which replaces any set created earlier.
		controls = layout.createControls(factory, getLayoutType(prefs));
		
	}
	
}
