/*
 * Turns key events on the view into per-controller button masks stored in the owning
 * KeyboardInput, and notifies its listener when a mask changes.
 */
package com.garteza.n64.input;

import android.view.KeyEvent;
import android.view.View;

/** Listens and handles key codes on the application level. */
class KeyboardEventListener implements View.OnKeyListener {
	final KeyboardInput owner;

	KeyboardEventListener(KeyboardInput keyboardInput) {
		owner = keyboardInput;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A value of 0 means the key is unmapped; returning false lets the key go to other
		// handlers.
		int controllerAndButton = owner.keyMap.get(keyCode, 0);
		if (controllerAndButton == 0)
			return false;

		// Auto-repeat events are consumed without changing state.
		if (event.getRepeatCount() != 0)
			return true;

		int controller = (controllerAndButton >> 14) & 3;
		int controllerMask = owner.buttonState[controller];
		// For example 0x4010 gives controller 1 and button mask 0x0010.
		int buttonMask = controllerAndButton & ~(3 << 14);

		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				controllerMask |= buttonMask;
				break;
			case KeyEvent.ACTION_UP:
				controllerMask &= ~buttonMask;
				break;
		}

		// Notifies only on an actual change, using onButtonPressed for presses and releases alike.
		if (owner.buttonState[controller] != controllerMask) {
			owner.buttonState[controller] = controllerMask;
			owner.listener.onButtonPressed(controller);
		}
		return true;
	}
}
