/*
 * Maps each touch pointer to the control it first landed on. After every handled event, it ORs
 * every tracked pointer's value into the keypad's key state. A pointer-down records the pointer id
 * only when it hits a control, and a pointer-up releases that control and forgets the id. A final
 * up or cancel releases all controls and clears the state.
 */
package com.garteza.n64.input.vkeypad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the keypad. Tracks down/move/up events of multiple
 * pointers and keeps track of their relationship to various controls on
 * the pad.
 */
class TouchListener implements View.OnTouchListener {
	
	final VKeypad keypad;
	
	TouchListener(VKeypad keypad) {
		
		this.keypad = keypad;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Until settings are loaded there are no controls, so events are left unconsumed.
		if (keypad.controls == null)
			return false;
		
		int action = event.getAction();
		int ptrValue = 0;
		
		switch (action & MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				
				// Extracts the index of the pointer that changed. For ACTION_DOWN this index is 0.
				int ptrIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK)
						>> MotionEvent.ACTION_POINTER_ID_SHIFT;
				
				int ptrId = event.getPointerId(ptrIndex);
				
				if ((action & MotionEvent.ACTION_MASK)
						!= MotionEvent.ACTION_POINTER_UP) {
					
					float x = event.getX(ptrIndex);
					float y = event.getY(ptrIndex);
					
					Control control = keypad.findControlAt(x, y);
					
					// Only a pointer that lands on a control is tracked. Sliding onto a control
					// later does not activate it.
					if (control != null)
						keypad.activePointers.put(ptrId, control);
					
				}
				else {
					
					Control control = keypad.activePointers.get(ptrId);
					
					if (control != null) {
						
						control.onRelease();
						keypad.activePointers.delete(ptrId);
						
					}
					
				}
				
			// Down and pointer-up events fall through to here so the state is recomputed at once.
			// The lifted pointer is still counted in the event, but its id has already been
			// removed, so it adds nothing.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				
				int count = event.getPointerCount();
				
				for (int i = 0; i < count; i++) {
					
					Control control = keypad.activePointers.get(event.getPointerId(i));
					
					if (control != null) {
						
						float x = event.getX(i);
						float y = event.getY(i);
						// The contact size is passed as the press measure that ActionButtonControl
						// compares with its threshold.
						float p = event.getSize(i);
						
						ptrValue |= control.getValueAt(x, y, p);
						
					}
					
				}
				
				keypad.setKeyState(ptrValue);
				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				// Every tracked control is released before the map is cleared, so the stick thumb
				// recentres.
				for (int i = 0, c = keypad.activePointers.size(); i < c; i++)
					keypad.activePointers.valueAt(i).onRelease();
				
				keypad.activePointers.clear();
				keypad.setKeyState(0);
				
				break;
			default:
				
				return false;
			
		}
		
		return true;
		
	}
	
}
