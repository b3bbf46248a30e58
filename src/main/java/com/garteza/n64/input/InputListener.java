package com.garteza.n64.input;

/** Defines an interface for receiving input status change. */
public interface InputListener {
	/** Called when given controller has changed. */
	void onButtonPressed(int controller);

	/**
	 * The input classes here report both presses and releases through onButtonPressed.
	 */
	void onButtonReleased(int controller);
}
