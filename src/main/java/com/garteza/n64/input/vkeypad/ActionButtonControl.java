/*
 * Maps a touch on a two-button pad to a mask. The left half gives the first direction mask and the
 * right half the second. Optionally a centre band, or a large contact area, presses both.
 */
package com.garteza.n64.input.vkeypad;

public class ActionButtonControl extends Control {
	
	private int[] directions;
	private float pressThreshold = Float.POSITIVE_INFINITY;
	private boolean inBetweenPress;
	
	public ActionButtonControl(int[] directions) {
		
		this.directions = directions;
		
	}
	
	@Override
	protected int computeValue(float x, float y, float point) {
		
		int state = 0;
		
		// A contact size above the threshold presses both masks. The default threshold of positive
		// infinity turns this off.
		if (point > pressThreshold)
			state = directions[0] | directions[1];
		else if (inBetweenPress) {
			
			// With in-between press on, any x strictly inside -0.2..0.2 passes both tests. For
			// example x=0.1 sets both masks.
			if (x < 0.2f)
				state |= directions[0];
			
			if (x > -0.2f)
				state |= directions[1];
			
		}
		else if (x < 0)
			state = directions[0];
		else
			state = directions[1];
		
		return state;
		
	}
	
	public void setPressThreshold(float value) {
		
		this.pressThreshold = value;
		
	}
	
	public void setInBetweenPress(boolean inBetweenPress) {
		
		this.inBetweenPress = inBetweenPress;
		
	}

}
