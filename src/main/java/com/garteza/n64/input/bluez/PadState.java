package com.garteza.n64.input.bluez;

import android.util.SparseArray;

/**
 * Represents connection status of a joystick controller.
 * 
 */
class PadState {
	int buttons; // pressed button bits; stick axes in the top two bytes
	SparseArray<Integer> keyMap;
	boolean dirty;
}
