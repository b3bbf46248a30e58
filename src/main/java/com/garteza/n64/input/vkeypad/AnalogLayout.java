/*
 * Builds the analog-scheme keypad: the factory creates the stick, start, action, C, Z and R
 * controls, and they are then pinned to the edges of a rectangle. Flag bit 0x1 swaps the stick and
 * Z trigger between bottom-left and top-left. Bit 0x2 swaps the action buttons and R trigger
 * between bottom-right and top-right. createControls must run before placeControls, because it
 * stores the flags and controls that placeControls reads.
 */
package com.garteza.n64.input.vkeypad;

import android.graphics.RectF;

public class AnalogLayout implements Layout {
	
	private Control stick;
	private Control start;
	private Control abButtons;
	private Control cButtons;
	private Control zTrigger;
	private Control rTrigger;
	
	private int layoutFlags;
	
	@Override
	public void placeControls(RectF rect) {
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x1) == 0 ? stick : zTrigger,
				ControlLayout.ALIGN_LEFT | ControlLayout.ALIGN_BOTTOM);
		
		ControlLayout.placeControl(rect, (layoutFlags & 0x1) != 0 ? stick : zTrigger,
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
		
		stick = factory.createAnalogStick();
		start = factory.createStartButton();
		abButtons = factory.createActionButtons();
		cButtons = factory.createCButtons();
		// Each trigger is told whether it sits at the top. With bit 0x1 clear the stick takes
		// bottom-left, so Z goes top-left and true is passed.
		zTrigger = factory.createZTrigger((layoutFlags & 0x1) == 0);
		rTrigger = factory.createRightTrigger((layoutFlags & 0x2) == 0);
		
		return new Control[] {stick, start, abButtons, cButtons,
				zTrigger, rTrigger};
		
	}
	
}
