/*
 * Contract for keypad arrangements: create the controls from the flags, then place them inside a
 * rectangle.
 */
package com.garteza.n64.input.vkeypad;

import android.graphics.RectF;

public interface Layout {
	public void placeControls(RectF rect);
	public Control[] createControls(ControlFactory factory, int layoutFlags);
}
