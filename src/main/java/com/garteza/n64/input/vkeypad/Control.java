/*
 * Base on-screen keypad control. It holds its size and screen bounds, draws a texture through
 * native GL helpers, and turns a touch point into a button bitmask. Subclasses override
 * computeValue, which receives coordinates normalized to -1..1 with y pointing up.
 */
package com.garteza.n64.input.vkeypad;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLUtils;

public class Control {
	public float width, height;
	
	protected RectF bounds = new RectF();
	
	/**
	 * Set whenever the bounds change, so that draw rebuilds the vertex buffer lazily on the next
	 * frame.
	 */
	private boolean dirty;
	private int texture;
	private int vertices;
	
	private static float normalize(float v, float min, float max) {
		
		// Maps min to -1 and max to 1. For example v=150 in the range 100..200 gives 0.
		return 2 * ((v - min) / (max - min)) - 1;
		
	}
	
	private native static int createTexture();
	private native static void drawTexture(int name, int vertices);
	
	private native static int createVertices(int old, float x1, float y1, float x2, float y2);
	
	protected int computeValue(float x, float y, float point) {
		
		return 0;
		
	}
	
	public void onRelease() {
		
	}
	
	public void setPosition(float x, float y) {
		
		bounds.left = x;
		bounds.top = y;
		bounds.right = x + width;
		bounds.bottom = y + height;
		dirty = true;
		
	}
	
	public void setBitmap(Bitmap bitmap, float width, float height) {
		
		this.width = width;
		this.height = height;
		
		if (bitmap != null) {
			
			texture = createTexture();
			// Uploads the bitmap into the texture created just above, which requires a current GL
			// context on the calling thread.
			GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
			
		}
		
	}
	
	public int getValueAt(float x, float y, float point) {
		
		// y is negated so that touches above the centre give positive values.
		return computeValue(normalize(x, bounds.left, bounds.right),
				-normalize(y, bounds.top, bounds.bottom), point);
		
	}
	
	public void draw() {
		
		// A control without a texture, such as a hidden one loaded with bounds only, draws
		// nothing.
		if (texture == 0)
			return;
		
		if (dirty) {
			
			dirty = false;
			vertices = createVertices(vertices, bounds.left, bounds.top,
					bounds.right, bounds.bottom);
			
		}
		
		drawTexture(texture, vertices);
		
	}
	
	public boolean hitTest(float x, float y) {
		return bounds.contains(x, y);
	}
	
}
