/*
 * A dialog preference that captures one key code and stores it as an int, with 0 meaning no key.
 * Opening the dialog shows a prompt and attaches a key listener, and a captured key reaches
 * onKeyCaptured, which records it and closes the dialog as a positive result. The positive button,
 * labelled as clear, records 0 instead. onDialogClosed persists the pending keyCode on a positive
 * result, or otherwise restores persistedKeyCode, and the summary is refreshed from keyCode after
 * each persist and after the initial value is loaded.
 */
package com.garteza.n64;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * KeyPreference class. A preference for keyboard key (button).
 */
public class KeyPreference extends DialogPreference {
	/**
	 * The android.content.res.Resources.
	 */
	private Resources resources;

	/**
	 * The key code persisted.
	 */
	private int persistedKeyCode;

	/**
	 * The new key code captured.
	 */
	private int keyCode;

	/**
	 * Used when building preferences in code, where no XML attributes exist.
	 */
	public KeyPreference(Context context) {
		this(context, null);
	}

	public KeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Kept for the summary strings that updateSummary loads later.
		resources = context.getResources();
		setPositiveButtonText(R.string.key_clear);
		// The default of 0 shows as the none label; callers can replace it, as KeyMappingSettings
		// does with its defaultKeyCodes.
		setDefaultValue(0);
	}

	/**
	 * Labels the pending keyCode rather than reading storage, so it must run after keyCode is set.
	 * Unlisted codes fall to the default branch.
	 */
	private void updateSummary() {
		String s;
		switch (keyCode) {
		case 0:
			s = resources.getString(R.string.key_none);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			s = "DPAD Left";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			s = "DPAD Right";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			s = "DPAD Up";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			s = "DPAD Down";
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			s = "DPAD Center";
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			s = "Volume UP";
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			s = "Volume DOWN";
			break;
		case KeyEvent.KEYCODE_BACK:
			s = "BACK";
			break;
		case KeyEvent.KEYCODE_CAMERA:
			s = "CAMERA";
			break;
		case KeyEvent.KEYCODE_FOCUS:
			s = "FOCUS";
			break;
		case KeyEvent.KEYCODE_CALL:
			s = "CALL";
			break;
		case KeyEvent.KEYCODE_0:
			s = "0";
			break;
		case KeyEvent.KEYCODE_1:
			s = "1";
			break;
		case KeyEvent.KEYCODE_2:
			s = "2";
			break;
		case KeyEvent.KEYCODE_3:
			s = "3";
			break;
		case KeyEvent.KEYCODE_4:
			s = "4";
			break;
		case KeyEvent.KEYCODE_5:
			s = "5";
			break;
		case KeyEvent.KEYCODE_6:
			s = "6";
			break;
		case KeyEvent.KEYCODE_7:
			s = "7";
			break;
		case KeyEvent.KEYCODE_8:
			s = "8";
			break;
		case KeyEvent.KEYCODE_9:
			s = "9";
			break;
		case KeyEvent.KEYCODE_A:
			s = "A";
			break;
		case KeyEvent.KEYCODE_B:
			s = "B";
			break;
		case KeyEvent.KEYCODE_C:
			s = "C";
			break;
		case KeyEvent.KEYCODE_D:
			s = "D";
			break;
		case KeyEvent.KEYCODE_E:
			s = "E";
			break;
		case KeyEvent.KEYCODE_F:
			s = "F";
			break;
		case KeyEvent.KEYCODE_G:
			s = "G";
			break;
		case KeyEvent.KEYCODE_H:
			s = "H";
			break;
		case KeyEvent.KEYCODE_I:
			s = "I";
			break;
		case KeyEvent.KEYCODE_J:
			s = "J";
			break;
		case KeyEvent.KEYCODE_K:
			s = "K";
			break;
		case KeyEvent.KEYCODE_L:
			s = "L";
			break;
		case KeyEvent.KEYCODE_M:
			s = "M";
			break;
		case KeyEvent.KEYCODE_N:
			s = "N";
			break;
		case KeyEvent.KEYCODE_O:
			s = "O";
			break;
		case KeyEvent.KEYCODE_P:
			s = "P";
			break;
		case KeyEvent.KEYCODE_Q:
			s = "Q";
			break;
		case KeyEvent.KEYCODE_R:
			s = "R";
			break;
		case KeyEvent.KEYCODE_S:
			s = "S";
			break;
		case KeyEvent.KEYCODE_T:
			s = "T";
			break;
		case KeyEvent.KEYCODE_U:
			s = "U";
			break;
		case KeyEvent.KEYCODE_V:
			s = "V";
			break;
		case KeyEvent.KEYCODE_W:
			s = "W";
			break;
		case KeyEvent.KEYCODE_X:
			s = "X";
			break;
		case KeyEvent.KEYCODE_Y:
			s = "Y";
			break;
		case KeyEvent.KEYCODE_Z:
			s = "Z";
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			s = "Button A";
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			s = "Button B";
			break;
		case KeyEvent.KEYCODE_BUTTON_C:
			s = "Button C";
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			s = "Button X";
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			s = "Button Y";
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			s = "Button Z";
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			s = "Button L1";
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			s = "Button R1";
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			s = "Button L2";
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			s = "Button R2";
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			s = "Button Start";
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			s = "Button Select";
			break;
		case KeyEvent.KEYCODE_ENTER:
			s = "ENTER";
			break;
		case KeyEvent.KEYCODE_DEL:
			s = "DEL";
			break;
		case KeyEvent.KEYCODE_TAB:
			s = "TAB";
			break;
		case KeyEvent.KEYCODE_SPACE:
			s = "SPACE";
			break;
		case KeyEvent.KEYCODE_SEARCH:
			s = "SEARCH";
			break;
		case KeyEvent.KEYCODE_COMMA:
			s = ",";
			break;
		case KeyEvent.KEYCODE_PERIOD:
			s = ".";
			break;
		case KeyEvent.KEYCODE_AT:
			s = "@";
			break;
		case KeyEvent.KEYCODE_SLASH:
			s = "/";
			break;
		case KeyEvent.KEYCODE_SEMICOLON:
			s = ";";
			break;

		case KeyEvent.KEYCODE_ALT_LEFT:
			s = "ALT (left)";
			break;
		case KeyEvent.KEYCODE_ALT_RIGHT:
			s = "ALT (right)";
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			s = "SHIFT (left)";
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			s = "SHIFT (right)";
			break;
		default:
			// Gamepad buttons are numbered from their offset above KEYCODE_BUTTON_1, so
			// KEYCODE_BUTTON_1 + 2 gives "Button 3". Any other code is formatted numerically
			// through the key_unknown string.
			if (keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_16)
				s = "Button " + (keyCode - KeyEvent.KEYCODE_BUTTON_1 + 1);
			else
				s = resources.getString(R.string.key_unknown, keyCode);
			break;
		}

		setSummary(s);
	}

	/**
	 * Called when the key captured.
	 *
	 * @param keyCode the key code
	 */
	public final void onKeyCaptured(int keyCode) {
		// Set before the click below so that onDialogClosed persists this value.
		this.keyCode = keyCode;
		Dialog dialog = getDialog();
		// With no dialog open, keyCode changes but nothing is persisted or shown.
		if (dialog != null) {
			// Calls the superclass directly to skip this class's onClick, which would reset
			// keyCode to 0 on BUTTON1; the dialog is then dismissed as a positive result.
			super.onClick(dialog, DialogInterface.BUTTON1);
			dialog.dismiss();
		}
	}

	/**
	 * Attaches KeyListener.
	 *
	 * @param builder the android.app.AlertDialog.Builder
	 */
	protected void attachKeyListener(AlertDialog.Builder builder) {
		// The listener is given this preference so it can report the captured key back.
		builder.setOnKeyListener(new KeyCaptureListener(this));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON1 is the positive button, labelled as clear, so a user press stores 0, which
		// onDialogClosed then persists as no key.
		if (which == DialogInterface.BUTTON1)
			keyCode = 0;
		super.onClick(dialog, which);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling drops any captured or cleared value, so a later summary or persist uses the
		// last stored code.
		if (!positiveResult)
			keyCode = persistedKeyCode;
		else {
			persistedKeyCode = keyCode;
			// Persisting comes before the summary update, so the label always matches what was
			// just written.
			persistInt(keyCode);
			updateSummary();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default given in XML is read as an integer, falling back to 0 when missing.
		return a.getInteger(index, 0);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setMessage(R.string.press_key_prompt);
		attachKeyListener(builder);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restore reads the stored int, or 0 if none is stored. Otherwise defaultValue is cast
		// to Integer, so any default set on this preference must be an Integer, such as the 0 set
		// in the constructor.
		persistedKeyCode = restorePersistedValue ? getPersistedInt(0) : (Integer) defaultValue;
		keyCode = persistedKeyCode;
		updateSummary();
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// The dialog exists only after super.showDialog, so the window flag can be changed only at
		// this point.
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
