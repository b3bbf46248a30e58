package com.garteza.n64;

import android.view.View;
import android.widget.AdapterView;

/**
 * Manages the notes dialog when a cheat item is long clicked.
 */
class CheatLongClickListener implements AdapterView.OnItemLongClickListener
{
	final CheatsActivity activity;

	/**
	 * Creates a new long click listener for the cheats Activity.
	 */
	CheatLongClickListener(CheatsActivity activity)
	{
		this.activity = activity;
	} // CheatLongClickListener

	public boolean onItemLongClick(AdapterView<?> parent, View view, int cheatIndex, long id)
	{
		Cheat cheat = activity.cheats.get(cheatIndex);
		// Returning false when there is no note leaves the long click unconsumed. A null and an
		// empty description both count as no note.
		boolean processed = false;

		if (cheat.description != null && cheat.description.length() != 0)
		{
			// The item has a note so show the notes dialog.
			activity.showNote(cheat);
			processed = true;
		}

		return processed;
	} // onItemLongClick
} // CheatLongClickListener
