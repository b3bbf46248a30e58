/*
 * Creates each keypad control. The boolean on the trigger methods tells whether that trigger is
 * placed at the top.
 */
package com.garteza.n64.input.vkeypad;

public interface ControlFactory {
	
	public Control createAnalogStick();
	public Control createLeftTrigger(boolean top);
	public Control createDpad();
	public Control createRightTrigger(boolean top);
	public Control createActionButtons();
	public Control createCButtons();
	public Control createZTrigger(boolean top);
	public Control createStartButton();
	
}
