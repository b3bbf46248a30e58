package com.garteza.n64.input;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.garteza.n64.Emulator;

/** Implements a joystick motion source. */
class JoystickInput implements MotionSource {
	/** Current button mask. */
	private int buttons;

	/**
	 * Gets the X-axis value of joystick, considering there are many X-axis
	 * definitions.
	 */
	private static float getLeftX(MotionEvent e) {
		// The fallbacks are used only when the earlier axis reads exactly zero, so a centered
		// stick lets hat or Z input through.
		float value = e.getAxisValue(MotionEvent.AXIS_X);
		if (value != 0)
			return value;

		value = e.getAxisValue(MotionEvent.AXIS_HAT_X);
		if (value != 0)
			return value;

		value = e.getAxisValue(MotionEvent.AXIS_Z);
		return value;
	}

	/**
	 * Gets the Y-axis value of joystick, similar to
	 * {@link #getLeftX} definition.
	 */
	private static float getLeftY(MotionEvent e) {
		float value = e.getAxisValue(MotionEvent.AXIS_Y);
		if (value != 0)
			return value;

		value = e.getAxisValue(MotionEvent.AXIS_HAT_Y);
		if (value != 0)
			return value;

		value = e.getAxisValue(MotionEvent.AXIS_RZ);
		return value;
	}

	@Override
	public int getButtons() {
		return buttons;
	}

	@Override
	public boolean update(MotionEvent e) {
		// Only joystick-class move events are consumed; others return false.
		if ((e.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0
				|| e.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}

		// Axis values in -1..1 become -80..80. Y is negated, so -0.5 on the axis gives y = 40.
		int x = (int) (getLeftX(e) * 80);
		int y = (int) (getLeftY(e) * -80);
		buttons = Emulator.toShift16(x) | Emulator.toShift24(y);
		return true;
	}
}
