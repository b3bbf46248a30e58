/*
 * A control that returns the same mask wherever it is touched.
 */
package com.garteza.n64.input.vkeypad;

public class FixedValueControl extends Control {
	
	private int value;
	
	public FixedValueControl(int value) {
		
		this.value = value;
		
	}
	
	@Override
	protected int computeValue(float x, float y, float point) {
		
		return value;
		
	}
	
}
