/*
 * Converts orientation sensor readings into a stick position for controller 0: axes are chosen by
 * display rotation, scaled by the owner's sensitivity, clamped to ±80 and packed into
 * owner.sensorButtons.
 */
package com.garteza.n64.input;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

import com.garteza.n64.Emulator;

/** Interprets orientation sensor events. */
class SensorEventHandler implements SensorEventListener {
	final SensorInput owner;

	SensorEventHandler(SensorInput sensorInput) {
		owner = sensorInput;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y;

		// Map the sensor axes to stick axes depending on screen rotation.
		switch (owner.display.getOrientation()) {
			case Surface.ROTATION_90:
				x = -event.values[1];
				y = -event.values[2];
				break;
			case Surface.ROTATION_180:
				x = event.values[2];
				y = -event.values[1];
				break;
			case Surface.ROTATION_270:
				x = event.values[1];
				y = event.values[2];
				break;
			// Also covers any rotation value not listed above.
			default: // ROTATION_0:
				x = -event.values[2];
				y = event.values[1];
				break;
		}

		// Scale the angles by sensitivity into the stick range.
		int stickX = SensorInput.clamp((int) (x * 80f / owner.sensitivity), -80, 80);
		// Same scaling as X: with sensitivity 40, a reading of 20 gives 20*80/40 = 40, and 60
		// gives 120, clamped to 80.
		int stickY = SensorInput.clamp((int) (y * 80f / owner.sensitivity), -80, 80);
		owner.sensorButtons = Emulator.toShift16(stickX) | Emulator.toShift24(stickY);
		// The listener is notified on every sensor event, even when the stick position is
		// unchanged.
		owner.listener.onButtonPressed(0);
	}
}
