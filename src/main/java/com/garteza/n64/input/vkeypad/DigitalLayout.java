/*
 * Builds the digital-scheme keypad: the factory creates the dpad, start, action, C, L and R
 * controls, and they are then pinned to the edges of a rectangle. Flag bit 0x1 swaps the dpad and
 * L trigger between bottom-left and top-left. Bit 0x2 swaps the action buttons and R trigger on
 * the right side. createControls must run first, because placeControls reads the flags and
 * controls it stores.
 */
package com.garteza.n64.input.vkeypad;

import android.graphics.RectF;

public class DigitalLayout implements Layout {
	
	private int layoutFlags;
	private Control lTrigger;
	private Control rTrigger;
	private Control dpad;
	private Control start;
	private Control abButtons;
	private Control cButtons;
	
	@Override
	public void placeControls(RectF rect) {
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x1) == 0 ? dpad : lTrigger,
				ControlLayout.ALIGN_LEFT | ControlLayout.ALIGN_BOTTOM);
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x1) != 0 ? dpad : lTrigger,
				ControlLayout.ALIGN_LEFT | ControlLayout.ALIGN_TOP);
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x2) == 0 ? abButtons : rTrigger,
				ControlLayout.ALIGN_RIGHT | ControlLayout.ALIGN_BOTTOM);
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x2) != 0 ? abButtons : rTrigger,
				ControlLayout.ALIGN_RIGHT | ControlLayout.ALIGN_TOP);
		
		ControlLayout.placeControl(rect, start,
				ControlLayout.ALIGN_CENTER | ControlLayout.ALIGN_BOTTOM);
		
		ControlLayout.placeControl(rect, cButtons,
				ControlLayout.ALIGN_RIGHT | ControlLayout.ALIGN_MIDDLE);
		
	}
	
	@Override
	public Control[] createControls(ControlFactory factory, int layoutFlags) {
		
		this.layoutFlags = layoutFlags;
		
		dpad = factory.createDpad();
		start = factory.createStartButton();
		abButtons = factory.createActionButtons();
		cButtons = factory.createCButtons();
		// The trigger's top flag mirrors the placement: with bit 0x1 clear the dpad sits
		// bottom-left and L sits top-left.
		lTrigger = factory.createLeftTrigger((layoutFlags & 0x1) == 0);
		rTrigger = factory.createRightTrigger((layoutFlags & 0x2) == 0);
		
		return new Control[] { dpad, start, abButtons, cButtons,
				lTrigger, rTrigger };
		
	}
	
}
