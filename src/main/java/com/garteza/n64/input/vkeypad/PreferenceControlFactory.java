/*
 * Builds keypad controls from shared preferences. Each control gets its button mask, its behaviour
 * settings and its artwork, sized by a scale that combines the size preference with screen
 * density. A hidden control still gets dimensions from its bitmap bounds but no texture, so it
 * still responds to touch without being drawn.
 */
package com.garteza.n64.input.vkeypad;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garteza.n64.R;

class PreferenceControlFactory implements ControlFactory {
	
	/**
	 * Masks are listed in the left, right, up, down order that DpadControl reads.
	 */
	private static final int[] dpadMasks = {0x0002, 0x0001, 0x0008, 0x0004};
	private static final int[] cButtonMasks = {0x0200, 0x0100, 0x0800, 0x0400};
	private static final int[] abButtonMasks = {0x0040, 0x0080};
	/**
	 * Indexed by the dpadDeadZone preference, after clamping it to 0..4.
	 */
	private static final float[] deadZones = {0.1f, 0.14f, 0.1667f, 0.2f, 0.25f};
	
	private Resources resources;
	private SharedPreferences prefs;
	private float scale;
	
	public PreferenceControlFactory(Resources resources,
			SharedPreferences prefs) {
		
		this.resources = resources;
		this.prefs = prefs;
		
		// For example, "large" on a screen with density 2.0 gives 1.33333 × 2, about 2.67 screen
		// pixels per bitmap pixel.
		this.scale = getSizeScale(prefs)
				* resources.getDisplayMetrics().density;
		
	}
	
	private static float getSizeScale(SharedPreferences prefs) {
		
		String scale = prefs.getString("vkeypadSize", null);
		
		// Missing or unrecognized values fall back to the middle factor of 1.2.
		return "small".equals(scale) ? 1.0f
				: ("large".equals(scale) ? 1.33333f : 1.2f);
		
	}
	
	@SuppressWarnings("deprecation")
	private Control loadControl(Control control, int bitmapId, boolean hidden) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off inScaled keeps the decoded size at the stored pixel size, so only scale sets
		// the on-screen size.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Decoding bounds only returns a null bitmap but still fills outWidth and outHeight. This
		// gives a hidden control a hit area but no texture.
		options.inJustDecodeBounds = hidden;
		
		Bitmap bitmap = BitmapFactory.decodeResource(resources, bitmapId,
				options);
		
		control.setBitmap(bitmap, options.outWidth * scale,
				options.outHeight * scale);
		
		return control;
		
	}
	
	@Override
	public Control createAnalogStick() {
		
		// A single preference hides both the stick base and its thumb.
		boolean hidden = prefs.getBoolean("hideAnalogStick", false);
		
		Control thumb = new Control();
		loadControl(thumb, R.drawable.analog_stick_thumb, hidden);
		
		return loadControl(new AnalogStickControl(thumb),
				R.drawable.analog_stick, hidden);
		
	}
	
	@Override
	public Control createLeftTrigger(boolean top) {
		
		return loadControl(new FixedValueControl(0x2000),
				top ? R.drawable.tl_button_top : R.drawable.tl_button_bottom,
				prefs.getBoolean("hideTriggers", false));
		
	}
	
	@Override
	public Control createDpad() {
		
		boolean is4Way = prefs.getBoolean("dpad4Way", false);
		
		DpadControl dpad = new DpadControl(dpadMasks);
		
		float deadZone;
		
		// Four-way mode forces a zero dead zone, which DpadControl treats as dominant-axis
		// selection.
		if (is4Way) {
			deadZone = 0;
		}
		else {
			
			// The default index 2 selects a dead zone of 0.1667. Out-of-range values are clamped
			// to the ends of the table.
			int index = prefs.getInt("dpadDeadZone", 2);
			
			if (index < 0)
				index = 0;
			else if (index > 4)
				index = 4;
			
			deadZone = deadZones[index];
			
		}
		
		dpad.setDeadZone(deadZone);
		
		return loadControl(dpad, R.drawable.dpad,
				prefs.getBoolean("hideDpad", false));
		
	}
	
	@Override
	public Control createRightTrigger(boolean top) {
		
		return loadControl(new FixedValueControl(0x1000),
				top ? R.drawable.tr_button_top : R.drawable.tr_button_bottom,
				prefs.getBoolean("hideTriggers", false));
		
	}
	
	@Override
	public Control createActionButtons() {
		
		ActionButtonControl abButtons = new ActionButtonControl(abButtonMasks);
		
		abButtons.setInBetweenPress(prefs.getBoolean("inBetweenPress", false));
		
		boolean pointSize = prefs.getBoolean("pointSizePress", false);
		
		if (pointSize) {
			
			int value = prefs.getInt("pointSizePressThreshold", 7);
			
			// The preference is read in tenths, minus a small margin. The default of 7 gives 0.69,
			// which is compared against the pointer size.
			abButtons.setPressThreshold(((float)value / 10.0f) - 0.01f);
			
		}
		
		return loadControl(abButtons, R.drawable.ab_buttons,
				prefs.getBoolean("hideABButtons", false));
		
	}
	
	@Override
	public Control createZTrigger(boolean top) {
		
		return loadControl(new FixedValueControl(0x0020),
				top ? R.drawable.tz_button_top : R.drawable.tz_button_bottom,
				prefs.getBoolean("hideTriggers", false));
		
	}
	
	@Override
	public Control createCButtons() {
		
		// The C buttons reuse DpadControl with the default dead zone of zero, so they always
		// behave as four-way.
		return loadControl(new DpadControl(cButtonMasks), R.drawable.c_buttons,
				prefs.getBoolean("hideCButtons", false));
		
	}
	
	@Override
	public Control createStartButton() {
		
		return loadControl(new FixedValueControl(0x0010),
				R.drawable.start_button,
				prefs.getBoolean("hideStartButton", false));
		
	}
	
}
