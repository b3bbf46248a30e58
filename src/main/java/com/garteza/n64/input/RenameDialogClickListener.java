/*
 * Handles OK in the rename dialog by storing the trimmed name at the static selectedIndex, then
 * saving the key values or rewriting the existing file under the new name.
 */
package com.garteza.n64.input;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garteza.n64.R;

/** Used to detect finishing of dialog to rename the specified key profile. */
class RenameDialogClickListener implements DialogInterface.OnClickListener {
	final KeyProfilesActivity activity;

	RenameDialogClickListener(KeyProfilesActivity keyProfilesActivity) {
		activity = keyProfilesActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Dialog renameDialog = (Dialog) dialog;
		TextView textName = (TextView) renameDialog
				.findViewById(R.id.name);
		String name = textName.getText().toString().trim();
		// Blank input clears the name, so the list falls back to the numbered default and the file
		// gets no name attribute.
		if (name.length() == 0)
			name = null;
		activity.profileNames[KeyProfilesActivity.selectedIndex] = name;

		if (KeyProfilesActivity.pendingSave) {
			activity.saveProfile(KeyProfilesActivity.selectedIndex);
		} else if (activity.rewriteProfile(KeyProfilesActivity.selectedIndex)) {
			activity.refreshList();
		}
	}
}
