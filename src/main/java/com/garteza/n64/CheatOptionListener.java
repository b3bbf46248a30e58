package com.garteza.n64;

import android.content.DialogInterface;

/**
 * Manages the selection of a radio-button cheat option.
 */
class CheatOptionListener implements DialogInterface.OnClickListener
{
	final CheatsActivity activity;
	private final Cheat cheat;

	/**
	 * Creates a new option click listener for the given cheat.
	 */
	CheatOptionListener(CheatsActivity activity, Cheat cheat)
	{
		this.activity = activity;
		this.cheat = cheat;
	} // CheatOptionListener

	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed before the selection is applied.
		dialog.dismiss();
		activity.dirty = true;
		// which indexes both options and optionValues, so the two arrays must line up entry for
		// entry.
		cheat.selectedOption = which;
		activity.adapter.notifyDataSetChanged();

		// Keep the lower 32 bits of the option's code and put the selected option value in the upper 32 bits.
		cheat.codes[cheat.codeIndex] = (cheat.codes[cheat.codeIndex] & 0xffffffffL)
			| ((long)cheat.optionValues[which] << 32);

		// Pass the new list of cheats to the emulator library.
		activity.emulator.addCheat(cheat.name, cheat.codes);
	} // onClick
} // CheatOptionListener
