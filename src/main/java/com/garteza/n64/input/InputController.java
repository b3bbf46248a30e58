package com.garteza.n64.input;

import android.content.Context;

/**
 * Base class for input sources which report the button state of each
 * controller.
 */
public abstract class InputController {
	protected Context context;
	public InputListener listener;

	public InputController(Context context, InputListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start() {
	}

	public void reset() {
	}

	public boolean isControllerEnabled(int controller) {
		// By default only the first controller is enabled.
		return controller == 0;
	}

	public abstract int getButtons(int controller);

	public void release() {
	}
}
