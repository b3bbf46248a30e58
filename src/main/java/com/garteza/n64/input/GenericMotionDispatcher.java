package com.garteza.n64.input;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * Relays generic motion events, such as those from joystick and touchpad.
 */
class GenericMotionDispatcher implements View.OnGenericMotionListener {
	/** A mapping between device ID and the motion source created for it. */
	private SparseArray<MotionSource> motionSources;

	/** The registered input listener. */
	private InputListener listener;

	/**
	 * Instantiates a new <code>GenericMotionDispatcher</code>.
	 *
	 * @param v        the view which listens to motion events
	 * @param listener the listener notified of button changes
	 */
	public GenericMotionDispatcher(View v, InputListener listener) {
		this.listener = listener;
		v.setOnGenericMotionListener(this);
	}

	/**
	 * Creates a new specific motion source if it's of supported types.
	 *
	 * @return the new motion source
	 */
	private static MotionSource createSource(InputDevice device,
			int deviceSource) {
		if (device == null)
			return null;

		// The joystick test is a bit test but the touchpad test is an exact match, so any source
		// with joystick bits becomes a joystick.
		if ((deviceSource & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
			return new JoystickInput();

		if (deviceSource == InputDevice.SOURCE_TOUCHPAD)
			return new TouchpadInput(device);

		return null;
	}

	/** Returns the bitwise OR of buttons generated from motion sources. */
	public final int getButtons() {
		// Stays null until the first supported device sends an event.
		if (motionSources == null)
			return 0;

		int buttons = 0;
		// Masks from all devices are ORed, so stick values from two devices combine bitwise rather
		// than being added.
		for (int i = 0, count = motionSources.size(); i < count; i++)
			buttons |= motionSources.valueAt(i).getButtons();
		return buttons;
	}

	/** Generates appropriate motion source and spawns buttons. */
	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		int deviceId = event.getDeviceId();

		// Each input device gets its own motion source of supported type.
		MotionSource source = null;
		// One source per device ID, created lazily and never removed.
		if (motionSources != null)
			source = motionSources.get(deviceId);
		if (source == null) {
			source = createSource(event.getDevice(), event.getSource());
			// Unsupported devices are not cached, so each of their events retries creation and
			// returns false.
			if (source == null)
				return false;

			// Save new source.
			if (motionSources == null)
				motionSources = new SparseArray<MotionSource>(1);
			motionSources.put(deviceId, source);
		}

		// Only controller 0 is notified. The event is consumed even when update() ignored it.
		if (source.update(event))
			listener.onButtonPressed(0);
		return true;
	}
}
