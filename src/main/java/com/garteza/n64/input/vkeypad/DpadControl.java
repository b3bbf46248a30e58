/*
 * Turns a normalized touch into direction masks, taken from the array in the order left, right,
 * up, down.
 */
package com.garteza.n64.input.vkeypad;

public class DpadControl extends Control {
	
	private final int[] directions;
	private float deadZone;
	
	public DpadControl(int[] directions) {
		
		this.directions = directions;
		
	}
	
	@Override
	protected int computeValue(float x, float y, float point) {
		
		int state = 0;
		
		// A zero dead zone gives four-way behaviour: only the dominant axis counts, and a tie goes
		// to the horizontal direction.
		if (deadZone == 0) {
			
			if (Math.abs(x) >= Math.abs(y)) {
				
				if (x < 0)
					state = directions[0];
				else
					state = directions[1];
				
			}
			else if (y < 0)
				state = directions[3];
			else
				state = directions[2];
			
		}
		else {
			
			// Otherwise each axis beyond the dead zone adds its own mask, so diagonals press two
			// directions. For example, with a dead zone of 0.2, the point (0.5, 0.3) gives right
			// plus up.
			if (x < -deadZone)
				state |= directions[0];
			else if (x > deadZone)
				state |= directions[1];
			
			if (y < -deadZone)
				state |= directions[3];
			else if (y > deadZone)
				state |= directions[2];
			
		}
		
		return state;
		
	}
	
	public void setDeadZone(float value) {
		
		this.deadZone = value;
		
	}
	
}
