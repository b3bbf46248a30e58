package com.garteza.n64;

/**
 * Handles rumble events received from the emulator library.
 */
class VibrationCallback implements Emulator.RumbleCallback
{
	final EmulatorActivity activity;

	/**
	 * No initial delay, then 500 ms on. Repeating from index 0 makes the vibration continuous
	 * until cancel.
	 */
	private final long[] vibrationPattern = { 0, 500 };

	/**
	 * Creates a new listener for vibrate events from the emulator library.
	 */
	VibrationCallback(EmulatorActivity activity)
	{
		this.activity = activity;
	}

	public void onStartVibrate(int controllerNo)
	{
		// Rumble the Bluetooth controller if it is enabled for this controller.
		if (activity.bluetoothController != null && activity.bluetoothController.isControllerEnabled(controllerNo))
		{
			activity.bluetoothController.setRumble(controllerNo, true);
		}
		// Otherwise vibrate the phone for the main player (controller 0).
		else if (controllerNo == 0)
		{
			// Repeat index 0 keeps the phone vibrating until onStopVibrate cancels it.
			activity.vibrator.vibrate(vibrationPattern, 0);

			// If the VK is on the screen, disable it while the phone vibrates.
			if (activity.virtualKeypad != null)
				activity.virtualKeypad.setVibrateEnabled(false);
		}
	} // onStartVibrate

	public void onStopVibrate(int controllerNo)
	{
		// Stop the force feedback on the Bluetooth controller.
		if (activity.bluetoothController != null && activity.bluetoothController.isControllerEnabled(controllerNo))
		{
			activity.bluetoothController.setRumble(controllerNo, false);
		}

		// Cancel any phone vibration for the main player.
		if (controllerNo == 0)
		{
			activity.vibrator.cancel();

			// If the VK is on the screen, re-enable it.
			if (activity.virtualKeypad != null)
				activity.virtualKeypad.setVibrateEnabled(true);
		}
	} // onStopVibrate
} // VibrationCallback
