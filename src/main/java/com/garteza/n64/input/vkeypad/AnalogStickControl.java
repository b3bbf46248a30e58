/*
 * Analog stick control that drags a separate thumb control along with the touch. It reports the
 * deflection as two signed axis values packed with Emulator's shift helpers. The thumb recentres
 * on release and whenever the stick itself is repositioned.
 */
package com.garteza.n64.input.vkeypad;

import com.garteza.n64.Emulator;

public class AnalogStickControl extends Control {
	
	private Control thumb;
	
	public AnalogStickControl(Control thumb) {
		
		this.thumb = thumb;
		
	}
	
	private static int clamp(int v, int min, int max) {
		
		return (v > max) ? max : ((v < min) ? min : v);
		
	}
	
	private static float clampPosition(float v, float min, float max) {
		
		return (v > max) ? max : ((v < min) ? min : v);
		
	}
	
	private void centerThumb() {
		
		moveThumb(bounds.centerX(), bounds.centerY());
		
	}
	
	private void moveThumb(float x, float y) {
		
		x -= thumb.width / 2;
		y -= thumb.height / 2;
		
		// Keeps the whole thumb inside the stick's bounds, so a touch past an edge pins the thumb
		// against that edge.
		x = clampPosition(x, bounds.left, bounds.right - thumb.width);
		y = clampPosition(y, bounds.top, bounds.bottom - thumb.height);
		
		thumb.setPosition(x, y);
		
	}
	
	@Override
	protected int computeValue(float x, float y, float point) {
		
		// Inputs arrive normalized to -1..1. Scaling by 97.5 and clamping reaches ±80 from about
		// 0.82 outward. For example x=0.5 gives 48.
		x = clamp((int)(x * 97.5f), -80, 80);
		y = clamp((int)(y * 97.5f), -80, 80);
		
		return Emulator.toShift16((int)x) | Emulator.toShift24((int)y);
		
	}
	
	@Override
	public void onRelease() {
		
		centerThumb();
		
	}
	
	@Override
	public void setPosition(float x, float y) {
		
		super.setPosition(x, y);
		
		centerThumb();
		
	}
	
	@Override
	public int getValueAt(float x, float y, float point) {
		
		// The thumb follows the raw screen point, while the returned value comes from the same
		// point after the base class normalizes it.
		moveThumb(x, y);
		
		return super.getValueAt(x, y, point);
		
	}
	
	@Override
	public void draw() {
		
		super.draw();
		thumb.draw();
		
	}
	
}
