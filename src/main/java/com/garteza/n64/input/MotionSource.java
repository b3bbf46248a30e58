package com.garteza.n64.input;

import android.view.MotionEvent;

/**
 * Represents a centralized source for motion events.
 */
public interface MotionSource {
	/** Returns the current button mask. */
	int getButtons();

	/**
	 * Updates key mask according to MotionEvent.
	 *
	 * @param event the event fed to this motion source
	 * @return <code>true</code> if the event has been handled
	 */
	boolean update(MotionEvent event);
}
