/*
 * Lets the player pick a game file through the FileChooser base class, then starts
 * EmulatorActivity for it. When the activity was launched with ACTION_CREATE_SHORTCUT, it instead
 * keeps the launch intent in pendingShortcut and opens dialog 1 so the player can name the
 * shortcut. The last chosen path is saved in the "MainActivity" preferences and given back through
 * getLastGamePath. onPrepareDialog reads pendingShortcut, so that field must be set before
 * showDialog(1) is called.
 */
package com.garteza.n64;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

/**
 * Displays the list of installed games and lets player select one.
 */
public class MainActivity extends FileChooser
{
	private SharedPreferences prefs;
	private boolean shortcutMode;

	/**
	 * Static and package-visible, so it carries the chosen game's intent from onFileSelected into
	 * the dialog code and to other classes in the package.
	 */
	static Intent pendingShortcut;

	/**
	 * Builds the shortcut creation dialog.
	 */
	private Dialog createShortcutDialog()
	{
		// Create a custom layout with an edit box for the shortcut name and Ok/Cancel buttons.
		ShortcutOkListener okListener = new ShortcutOkListener(this);

		return new AlertDialog.Builder(this)
			.setTitle(R.string.shortcut_name)
			.setView(getLayoutInflater().inflate(R.layout.shortcut, null))
			.setPositiveButton(android.R.string.ok, okListener)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	} // createShortcutDialog

	@Override
	protected void onFileSelected(Uri uri)
	{
		// commit() writes the preference synchronously before the game is started or the dialog is
		// shown.
		prefs.edit().putString("lastGame", uri.getPath()).commit();

		// This one intent either starts the game now or is kept as the target of the shortcut
		// being created.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, EmulatorActivity.class);

		if (!shortcutMode)
		{
			startActivity(intent);
		}
		else
		{
			pendingShortcut = intent;
			// Id 1 is built by createShortcutDialog in onCreateDialog, and onPrepareDialog then
			// fills in the name box.
			showDialog(1);
		}
	} // onFileSelected

	@Override
	protected String[] getFileFilters()
	{
		return getResources().getStringArray(R.array.file_chooser_filters);
	}

	@Override
	protected String getLastGamePath()
	{
		return prefs.getString("lastGame", null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean processed = true;

		File romFile = getFileAt(menuInfo.position);

		switch (item.getItemId())
		{
			case R.id.delete_rom:
				// The row is removed only if the file was actually deleted, so a failed delete
				// leaves the list as it was.
				if (romFile.delete())
					removeItem(menuInfo.position);
				break;

			default:
				processed = super.onContextItemSelected(item);
				break;
		}

		return processed;
	} // onContextItemSelected

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so getLastGamePath and onFileSelected already have prefs even
		// if they run during the base class's onCreate.
		prefs = getSharedPreferences("MainActivity", MODE_PRIVATE);

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setTitle(R.string.title_select_rom);
		getListView().setOnCreateContextMenuListener(this);

		Intent intent = getIntent();
		shortcutMode = Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		File file = getFileAt(adapterInfo.position);

		// Prepare a context menu for the list items.
		if (!file.isDirectory())
		{
			// Only files get a header and menu; a long press on a directory leaves the menu empty.
			menu.setHeaderTitle(file.getName());
			getMenuInflater().inflate(R.menu.main_context, menu);
		}
	} // onCreateContextMenu

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg;

		switch (id)
		{
			case 1:
				dlg = createShortcutDialog();
				break;

			default:
				dlg = super.onCreateDialog(id);
				break;
		}

		return dlg;
	} // onCreateDialog

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// In shortcut mode the settings menu is left out, but true still shows whatever the base
		// class added.
		if (!shortcutMode)
			getMenuInflater().inflate(R.menu.main, menu);

		return true;
	} // onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;
		Intent intent;

		switch (item.getItemId())
		{
			case R.id.menu_settings:
				intent = new Intent(this, EmulatorSettings.class);
				startActivity(intent);
				break;

			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	} // onOptionsItemSelected

	@Override
	protected void onPrepareDialog(int id, Dialog dlg)
	{
		switch (id)
		{
			case 1:
				// Try to use filename without the extension as the shortcut name.
				Uri romUri = pendingShortcut.getData();
				String romPath = romUri.getPath();
				String romFileName = new File(romPath).getName();
				int lastDot = romFileName.lastIndexOf('.');
				// The extension is cut at the last dot, so "Super.Mario.z64" becomes
				// "Super.Mario". A name like ".hidden" has its dot at 0, and a name with no dot
				// gives -1; in both cases the full name is kept.
				String shortcutName = (lastDot > 0) ? romFileName.substring(0, lastDot) : romFileName;

				// Preset the shortcut name.
				EditText edt = (EditText)dlg.findViewById(R.id.name);
				edt.setText(shortcutName);
				// Selecting the preset name lets the player replace it just by typing.
				edt.selectAll();
				break;
		}
	} // onPrepareDialog
} // MainActivity
