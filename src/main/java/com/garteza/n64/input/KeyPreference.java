/*
 * Preference that stores one Android key code, chosen by pressing a key while its dialog is open.
 * currentValue is the code being edited and shown in the summary, while lastValue is the committed
 * code that a cancelled dialog restores. applyKeyAndDismiss stores a code and fakes a positive
 * close so that onDialogClosed persists it, whereas the dialog's own positive button clears the
 * mapping to 0. keyName turns codes into summary text.
 */
package com.garteza.n64.input;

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

import com.garteza.n64.R;

public class KeyPreference extends DialogPreference {

	/**
	 * Held for looking up the none and unknown key strings.
	 */
	private Resources resources;

	private int currentValue;

	/**
	 * The last persisted or set value; a cancelled dialog reverts currentValue to it.
	 */
	private int lastValue;

	/**
	 * Home, Power and Menu are refused as mappings; every other code is accepted.
	 */
	static boolean isAllowedKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_MENU:
			return false;
		}

		return true;
	}

	public KeyPreference(Context context) {
		this(context, null);
	}

	/**
	 * The positive button is relabelled Clear, and the default is 0 (KEYCODE_UNKNOWN), which
	 * keyName shows as none.
	 */
	public KeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = context.getResources();

		setPositiveButtonText(R.string.clear);
		setDefaultValue(0);
	}

	/**
	 * Named keys get fixed labels, and codes from KEYCODE_BUTTON_1 to KEYCODE_BUTTON_16 are
	 * numbered by offset, e.g. KEYCODE_BUTTON_3 gives "Button 3". Any other code goes into the
	 * key_unknown format string.
	 */
	private String keyName(int keyCode) {
		String result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_UNKNOWN:
			result = resources.getString(R.string.key_none);
			break;
		case KeyEvent.KEYCODE_BACK:
			result = "BACK";
			break;
		case KeyEvent.KEYCODE_CALL:
			result = "CALL";
			break;
		case KeyEvent.KEYCODE_0:
			result = "0";
			break;
		case KeyEvent.KEYCODE_1:
			result = "1";
			break;
		case KeyEvent.KEYCODE_2:
			result = "2";
			break;
		case KeyEvent.KEYCODE_3:
			result = "3";
			break;
		case KeyEvent.KEYCODE_4:
			result = "4";
			break;
		case KeyEvent.KEYCODE_5:
			result = "5";
			break;
		case KeyEvent.KEYCODE_6:
			result = "6";
			break;
		case KeyEvent.KEYCODE_7:
			result = "7";
			break;
		case KeyEvent.KEYCODE_8:
			result = "8";
			break;
		case KeyEvent.KEYCODE_9:
			result = "9";
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			result = "DPAD Up";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			result = "DPAD Down";
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			result = "DPAD Left";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			result = "DPAD Right";
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			result = "DPAD Center";
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			result = "Volume UP";
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			result = "Volume DOWN";
			break;
		case KeyEvent.KEYCODE_CAMERA:
			result = "CAMERA";
			break;
		case KeyEvent.KEYCODE_A:
			result = "A";
			break;
		case KeyEvent.KEYCODE_B:
			result = "B";
			break;
		case KeyEvent.KEYCODE_C:
			result = "C";
			break;
		case KeyEvent.KEYCODE_D:
			result = "D";
			break;
		case KeyEvent.KEYCODE_E:
			result = "E";
			break;
		case KeyEvent.KEYCODE_F:
			result = "F";
			break;
		case KeyEvent.KEYCODE_G:
			result = "G";
			break;
		case KeyEvent.KEYCODE_H:
			result = "H";
			break;
		case KeyEvent.KEYCODE_I:
			result = "I";
			break;
		case KeyEvent.KEYCODE_J:
			result = "J";
			break;
		case KeyEvent.KEYCODE_K:
			result = "K";
			break;
		case KeyEvent.KEYCODE_L:
			result = "L";
			break;
		case KeyEvent.KEYCODE_M:
			result = "M";
			break;
		case KeyEvent.KEYCODE_N:
			result = "N";
			break;
		case KeyEvent.KEYCODE_O:
			result = "O";
			break;
		case KeyEvent.KEYCODE_P:
			result = "P";
			break;
		case KeyEvent.KEYCODE_Q:
			result = "Q";
			break;
		case KeyEvent.KEYCODE_R:
			result = "R";
			break;
		case KeyEvent.KEYCODE_S:
			result = "S";
			break;
		case KeyEvent.KEYCODE_T:
			result = "T";
			break;
		case KeyEvent.KEYCODE_U:
			result = "U";
			break;
		case KeyEvent.KEYCODE_V:
			result = "V";
			break;
		case KeyEvent.KEYCODE_W:
			result = "W";
			break;
		case KeyEvent.KEYCODE_X:
			result = "X";
			break;
		case KeyEvent.KEYCODE_Y:
			result = "Y";
			break;
		case KeyEvent.KEYCODE_Z:
			result = "Z";
			break;
		case KeyEvent.KEYCODE_COMMA:
			result = ",";
			break;
		case KeyEvent.KEYCODE_PERIOD:
			result = ".";
			break;
		case KeyEvent.KEYCODE_ALT_LEFT:
			result = "ALT (left)";
			break;
		case KeyEvent.KEYCODE_ALT_RIGHT:
			result = "ALT (right)";
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			result = "SHIFT (left)";
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			result = "SHIFT (right)";
			break;
		case KeyEvent.KEYCODE_TAB:
			result = "TAB";
			break;
		case KeyEvent.KEYCODE_SPACE:
			result = "SPACE";
			break;
		case KeyEvent.KEYCODE_ENTER:
			result = "ENTER";
			break;
		case KeyEvent.KEYCODE_DEL:
			result = "DEL";
			break;
		case KeyEvent.KEYCODE_SEMICOLON:
			result = ";";
			break;
		case KeyEvent.KEYCODE_SLASH:
			result = "/";
			break;
		case KeyEvent.KEYCODE_AT:
			result = "@";
			break;
		case KeyEvent.KEYCODE_FOCUS:
			result = "FOCUS";
			break;
		case KeyEvent.KEYCODE_SEARCH:
			result = "SEARCH";
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			result = "Button A";
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
			result = "Button B";
			break;
		case KeyEvent.KEYCODE_BUTTON_C:
			result = "Button C";
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			result = "Button X";
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			result = "Button Y";
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			result = "Button Z";
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			result = "Button L1";
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			result = "Button R1";
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
			result = "Button L2";
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
			result = "Button R2";
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			result = "Button Start";
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			result = "Button Select";
			break;
		default:
			if (keyCode >= KeyEvent.KEYCODE_BUTTON_1
					&& keyCode <= KeyEvent.KEYCODE_BUTTON_16)
				result = "Button " + (keyCode - KeyEvent.KEYCODE_BUTTON_1 + 1);
			else
				result = resources.getString(R.string.key_unknown, keyCode);
			break;
		}

		return result;
	}

	private void updateSummary() {
		setSummary(keyName(currentValue));
	}

	public final int getValue() {
		return currentValue;
	}

	/**
	 * Sets both fields so that a later cancel does not revert the value; the value is shown here
	 * but not persisted.
	 */
	public final void setValue(int value) {
		lastValue = currentValue = value;
		updateSummary();
	}

	/**
	 * Protected hook so that a subclass can install a different key listener on the dialog.
	 */
	protected void setKeyListener(AlertDialog.Builder builder) {
		builder.setOnKeyListener(new KeyPreferenceKeyListener(this));
	}

	/**
	 * Calls super.onClick with the positive button rather than this.onClick, because the override
	 * would reset the value to 0; the positive result then makes onDialogClosed persist keyCode.
	 * With no open dialog, only currentValue changes.
	 */
	public void applyKeyAndDismiss(int keyCode) {
		currentValue = keyCode;

		Dialog dialog = getDialog();
		if (dialog != null) {
			super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
		}
	}

	/**
	 * The positive button means clear, so the value becomes 0 before the dialog closes and
	 * onDialogClosed then saves it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			currentValue = 0;
		super.onClick(dialog, which);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		/*
		 * The parameter positiveResult only indicates whether the dialog was
		 * closed by clicking the positive button or the negative one. It does
		 * not tell us whether the positive button was clicked for applying a
		 * key code or just for clearing it.
		 * 
		 * Clearing is handled by onClick(), which resets the current value
		 * to 0 before the dialog closes.
		 */
		if (!positiveResult)
			currentValue = lastValue;
		else {
			// Commit: the new value becomes the one restored on a later cancel, is written to
			// storage and is shown.
			lastValue = currentValue;
			persistInt(currentValue);
			updateSummary();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default given in XML is read as an integer, or 0 if absent.
		return a.getInteger(index, 0);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setMessage(R.string.press_key_prompt);
		// The key listener catches key presses while the dialog shows the prompt.
		setKeyListener(builder);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// Restoring reads the stored int, or 0 if there is none; otherwise the default, set as an
		// Integer by the constructor or by callers, is unboxed.
		lastValue = (restore ? getPersistedInt(0)
				: ((Integer) defaultValue).intValue());
		currentValue = lastValue;
		updateSummary();
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// getDialog is non-null only after super.showDialog has built the dialog, so the flag is
		// cleared afterwards.
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
