package com.garteza.n64.input;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;

/**
 * <i>KeyboardInput</i> translates key codes into controller button masks
 * according to the configured key bindings.
 */
public class KeyboardInput extends InputController {
	/**
	 * A map from key codes to button masks, with the controller index in bits
	 * 14 and 15.
	 */
	SparseArray<Integer> keyMap;

	/** Buttons pressed by keys. */
	int[] buttonState;

	/** Tells if key mappings have been modified. */
	boolean dirty;

	/** Watcher for key up/down events. */
	final View.OnKeyListener keyListener;

	/** Listener for changes of default preference. */
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	/** Default shared preferences. */
	private SharedPreferences prefs;

	/** Motion events like joystick and touchpad are handled here. */
	private GenericMotionDispatcher genericMotion;

	public KeyboardInput(View view, InputListener listener) {
		super(view.getContext(), listener);
		// Each value is a button mask with the controller in bits 14–15. Controller 2 with mask
		// 0x100 is stored as 0x8100, so button masks must leave those bits clear.
		keyMap = new SparseArray<Integer>(32);
		buttonState = new int[4];
		// Starts dirty so the first reset() loads the bindings.
		dirty = true;
		keyListener = new KeyboardEventListener(this);
		prefsListener = new PreferenceChangeListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		view.setOnKeyListener(keyListener);
		// Generic motion listeners need API level 12 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			genericMotion = new GenericMotionDispatcher(view, listener);
		}
	}

	/**
	 * Loads and translates key bindings to controller masks.
	 */
	private void loadBindings() {
		int[] buttonMaskList = KeyMappingSettings.buttonMasks;
		int[] defaultKeyCodes = KeyMappingSettings.keyCodes;
		String[] keyNames = KeyMappingSettings.keyNames;
		// Rebuilt from scratch on every load, so removed bindings don't linger.
		keyMap.clear();

		for (int controller = 0; controller < 4; controller++) {
			if (!isControllerEnabled(controller))
				continue;

			for (int i = 0; i < keyNames.length; i++) {
				String prefPairName =
						KeyMappingSettings.prefixKey(keyNames[i], controller);
				int keyCode = prefs.getInt(prefPairName, controller == 0 ? defaultKeyCodes[i] : 0);
				// A value of 0 means the key is unmapped.
				int controllerAndButton = keyMap.get(keyCode, 0);

				// A key already bound to another controller keeps that first binding. Within the
				// same controller the masks are ORed, so one key can press several buttons.
				if (controllerAndButton == 0
						|| (controllerAndButton >> 14 & 3) == controller) {
					int newButton = buttonMaskList[i] | (controller << 14);
					keyMap.put(keyCode, controllerAndButton | newButton);
				}
			}
		}
	}

	@Override
	public void reset() {
		// Bindings are reloaded only after a relevant preference has changed.
		if (dirty) {
			loadBindings();
			dirty = false;
		}
	}

	@Override
	public boolean isControllerEnabled(int controller) {
		String controllerName = "enableController_" + (controller + 1);
		// Every controller, including the first, is off unless enabled in preferences.
		return prefs.getBoolean(controllerName, false);
	}

	@Override
	public int getButtons(int controller) {
		int buttons = buttonState[controller];
		// Motion-source buttons are merged into controller 0 only.
		if (controller == 0 && genericMotion != null)
			buttons |= genericMotion.getButtons();
		return buttons;
	}
}
