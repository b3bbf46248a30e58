package com.garteza.n64;

import android.view.View;
import android.widget.AdapterView;

/**
 * Manages the options dialog when a cheat item is clicked.
 */
class CheatClickListener implements AdapterView.OnItemClickListener
{
	final CheatsActivity activity;

	/**
	 * Creates a new click listener for the cheats Activity.
	 */
	CheatClickListener(CheatsActivity activity)
	{
		this.activity = activity;
	} // CheatClickListener

	public void onItemClick(AdapterView<?> parent, View view, int cheatIndex, long id)
	{
		Cheat cheat = activity.cheats.get(cheatIndex);

		// A codeIndex of 0 or more marks an option group. -1 marks a simple on/off cheat.
		if (cheat.codeIndex >= 0)
		{
			// The item is an option group header so show the option selection dialog.
			activity.showOptions(cheat);
		}
		else
		{
			// The item is a simple cheat so toggle whether it is active.
			boolean checked = activity.getListView().isItemChecked(cheatIndex);
			// For simple cheats, 0 means active and -1 means off.
			cheat.selectedOption = (checked) ? 0 : -1;
			activity.dirty = true;

			// Pass the new list of cheats to the emulator library.
			if (checked)
				activity.emulator.addCheat(cheat.name, cheat.codes);
			else
				activity.emulator.deleteCheat(cheat.name);
		}
	} // onItemClick
} // CheatClickListener
