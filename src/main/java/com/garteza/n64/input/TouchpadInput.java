package com.garteza.n64.input;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.garteza.n64.Emulator;

/** Implements a touchpad motion source. */
class TouchpadInput implements MotionSource {
	/** Stores axis ranges of the touchpad registered to this object. */
	private InputDevice.MotionRange xRange, yRange;

	/** A mapping between pointer ID and the region it started in. */
	private SparseIntArray pointers;

	/** Current buttons from touchpad. */
	private int buttons;

	/**
	 * Instantiates a new <code>TouchpadInput</code>.
	 *
	 * @param device the device which generates touch events
	 */
	public TouchpadInput(InputDevice device) {
		// Initial capacity of two pointers; the array grows as needed.
		pointers = new SparseIntArray(2);
		xRange = device.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_TOUCHPAD);
		yRange = device.getMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_TOUCHPAD);
	}

	/**
	 * Classifies the x-axis value into one of the three regions.
	 *
	 * @param x the x-axis value returned by motion events
	 * @param y the y-axis value returned by motion events
	 * @return zero for left, one for right and -1 for unknown zones
	 */
	private int classifyAxis(float x, float y) {
		// The left region spans one pad height from the left edge, and the right region the same
		// from the right edge. With x 0..1200 and y 0..400, left is x ≤ 400, right is x ≥ 800, and
		// between gives -1. On a pad narrower than twice its height, the regions overlap and left
		// wins.
		float xStop = this.xRange.getMin() + this.yRange.getRange();
		if (x <= xStop)
			return 0;

		xStop = this.xRange.getMax() - this.yRange.getRange();
		if (x >= xStop)
			return 1;

		return -1;
	}

	/**
	 * Maps the x & y axis values of certain pointer into the button mask. <br>
	 * In the left region, returns the offset from the region's center as stick
	 * position; in the right region, returns directional button bits chosen by
	 * the offset from the region's center.
	 *
	 * @param label the region label (defined in {@link #classifyAxis(float, float)})
	 * @param x     the x-axis value of touch event
	 * @param y     the y-axis value of touch event
	 * @return a mixed result of stick and buttons
	 */
	private int mapTouch(int label, float x, float y) {
		// Half the pad height, which places each region's center one radius in from its edge.
		float axisRadius = this.yRange.getRange() * 0.5f;
		int result = 0;

		y -= this.yRange.getMin() + axisRadius;
		if (label == 0) {
			x -= this.xRange.getMin() + axisRadius;
			// With a height of 400, the radius is 200 and the scale 0.4, so a touch 100 units from
			// the center gives 40 before clamping.
			float zoomSize = 80 / axisRadius;
			x *= zoomSize;
			y *= zoomSize;
			x = clamp((int) x, -80, 80);
			y = clamp((int) y, -80, 80);
			result = Emulator.toShift16((int) x) | Emulator.toShift24((int) y);
		} else {
			x -= this.xRange.getMax() - axisRadius;
			// The dead zone is a third of the radius: with radius 200, an offset beyond about
			// ±66.7 picks a direction, and a diagonal sets two bits.
			axisRadius /= 3;
			// Left and right
			if (x < -axisRadius) {
				result = 0x200;
			} else if (x > axisRadius) {
				result = 0x100;
			}
			// Up and down
			if (y < -axisRadius) {
				result |= 0x400;
			} else if (y > axisRadius) {
				result |= 0x800;
			}
		}

		return result;
	}

	/**
	 * Clamps the given number into given range.
	 *
	 * @param n   the number to clamp
	 * @param min the lower bound of desired range
	 * @param max the higher bound of desired range
	 * @return the same number in desired range
	 */
	private static int clamp(int n, int min, int max) {
		return (n > max ? max : ((n < min) ? min : n));
	}

	@Override
	public int getButtons() {
		return buttons;
	}

	@Override
	public boolean update(MotionEvent event) {
		if (event.getSource() != InputDevice.SOURCE_TOUCHPAD)
			return false;

		final int newRegion;
		int pointerId;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The pointer index is decoded from the action; for ACTION_DOWN it is always 0.
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = event.getPointerId(pointerIndex);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
					// The lifted pointer no longer maps to a region.
					pointers.delete(pointerId);
					break;
				}

				// The region is fixed at touch-down. A pointer that slides into another zone keeps
				// its region, while the mapping uses its live position.
				newRegion = classifyAxis(event.getAxisValue(MotionEvent.AXIS_X, pointerIndex),
						event.getAxisValue(MotionEvent.AXIS_Y, pointerIndex));
				// Ignore pointers outside both regions.
				if (newRegion >= 0)
					pointers.put(pointerId, newRegion);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// All pointers are gone, so every region assignment is dropped.
				pointers.clear();
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			default:
				// Unsupported ACTION_* parameters are not handled for touchpad.
				return false;
		}

		int buttons = 0;
		int region;
		for (int i = 0, c = event.getPointerCount(); i < c; i++) {
			// Pointers that started outside both regions, or were just lifted, are skipped.
			region = pointers.get(event.getPointerId(i), -1);
			if (region < 0)
				continue;

			float x = event.getAxisValue(MotionEvent.AXIS_X, i);
			float y = event.getAxisValue(MotionEvent.AXIS_Y, i);
			buttons |= mapTouch(region, x, y);
		}

		// Recomputed from scratch on every event, so after ACTION_UP the mask becomes 0.
		this.buttons = buttons;
		return true;
	}
}
