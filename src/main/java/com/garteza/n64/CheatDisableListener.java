package com.garteza.n64;

import android.content.DialogInterface;

/**
 * Manages the selection of the Disable option for a radio button cheat.
 */
class CheatDisableListener implements DialogInterface.OnClickListener
{
	final CheatsActivity activity;
	private final Cheat cheat;

	/**
	 * Creates a new disable listener for the given cheat.
	 */
	CheatDisableListener(CheatsActivity activity, Cheat cheat)
	{
		this.activity = activity;
		this.cheat = cheat;
	} // CheatDisableListener

	public void onClick(DialogInterface dialog, int which)
	{
		// Choosing Disable on an already disabled cheat does nothing. It neither marks the list
		// dirty nor calls deleteCheat.
		if (cheat.selectedOption != -1)
		{
			activity.dirty = true;
			cheat.selectedOption = -1;
			activity.adapter.notifyDataSetChanged();

			// Pass the new list of cheats to the emulator library.
			activity.emulator.deleteCheat(cheat.name);
		}
	} // onClick
} // CheatDisableListener
