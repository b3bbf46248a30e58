package com.garteza.n64;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

/**
 * Returns the shortcut for the chosen ROM, under the name typed in the shortcut name dialog.
 */
class ShortcutOkListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ShortcutOkListener(MainActivity activity)
	{
		this.activity = activity;
	} // ShortcutOkListener

	public void onClick(DialogInterface dialog, int which)
	{
		EditText edt = (EditText)((Dialog)dialog).findViewById(R.id.name);

		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, MainActivity.pendingShortcut);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, edt.getText().toString());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
			Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));

		activity.setResult(Activity.RESULT_OK, shortcut);
		activity.finish();
	} // onClick
} // ShortcutOkListener
