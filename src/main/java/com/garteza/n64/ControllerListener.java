package com.garteza.n64;

import com.garteza.n64.input.InputController;
import com.garteza.n64.input.InputListener;

/**
 * Sends Controller buttons to the emulator when an input controller changes state.
 */
class ControllerListener implements InputListener
{
	final EmulatorActivity activity;

	/**
	 * Creates a new listener for the emulator
	 */
	ControllerListener(EmulatorActivity activity)
	{
		this.activity = activity;
	} // ControllerListener

	public void onButtonPressed(int controllerNo)
	{
		// Buttons are ORed across all input devices, so a button held on any of them stays
		// pressed.
		int buttons = 0;

		// Combine the buttons held on all input controllers.
		for (InputController ic : activity.inputControllers)
			buttons |= ic.getButtons(controllerNo);

		activity.emulator.setKeyStates(controllerNo, buttons);
	} // onButtonPressed

	public void onButtonReleased(int controllerNo)
	{
		activity.updateController(controllerNo);
	} // onButtonReleased
} // ControllerListener
