/*
 * Positions a control inside a rectangle using one horizontal and one vertical alignment flag.
 */
package com.garteza.n64.input.vkeypad;

import android.graphics.RectF;

public class ControlLayout {
	
	public static final int ALIGN_LEFT = 0x1;
	public static final int ALIGN_RIGHT = 0x2;
	public static final int ALIGN_CENTER = 0x4;
	public static final int ALIGN_TOP = 0x8;
	public static final int ALIGN_BOTTOM = 0x10;
	public static final int ALIGN_MIDDLE = 0x20;
	
	public static void placeControl(RectF rect, Control control, int alignment) {
		
		float x, y;
		
		// Left takes precedence over right, and with neither flag the control is centred. For
		// example, a rect spanning 0..800 with a control width of 100 gives x=350. The vertical
		// flags follow the same pattern.
		if ((alignment & ALIGN_LEFT) != 0)
			x = rect.left;
		else if ((alignment & ALIGN_RIGHT) != 0)
			x = rect.right - control.width;
		else
			x = rect.centerX() - control.width / 2;
		
		if ((alignment & ALIGN_TOP) != 0)
			y = rect.top;
		else if ((alignment & ALIGN_BOTTOM) != 0)
			y = rect.bottom - control.height;
		else
			y = rect.centerY() - control.height / 2;
		
		control.setPosition(x, y);
		
	}
	
}
