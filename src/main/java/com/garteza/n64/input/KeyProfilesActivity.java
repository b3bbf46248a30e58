/*
 * Lists nine key profiles kept as XML files in the config directory, and either loads one or saves
 * the caller's key values into one. The mode comes from the "key-values" int array extra: without
 * it a click returns the chosen file's values as a result, and with it a click writes that array
 * to the chosen file. onCreate reads each file's name attribute into profileNames, and refreshList
 * builds the list from that cache. Renaming goes through a managed dialog: showRenameDialog stores
 * the target index and a save flag in static fields, which RenameDialogClickListener reads on OK
 * before it saves or rewrites the file.
 */
package com.garteza.n64.input;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteza.n64.AppDirectories;
import com.garteza.n64.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class KeyProfilesActivity extends ListActivity {
	/** Dialog ID of the rename dialog. */
	private static final int DIALOG_RENAME_PROFILE = 1;

	/** Context menu item IDs. */
	private static final int MENU_RENAME_PROFILE = 1;
	private static final int MENU_DELETE_PROFILE = 2;

	/** The index of the profile which is being edited or saved. */
	static int selectedIndex;

	/** Whether the selected profile is saved immediately after it's renamed. */
	static boolean pendingSave;

	/** Profile names as they appear in the list. */
	String[] profileNames = new String[9];

	/** Key values to be stored in a profile. */
	private int[] keyValues;

	/** Returns the first index where given string has an equal match. */
	private static int indexOf(String[] haystack, String needle) {
		// A null needle never matches, so a key element without a name attribute gives -1 and
		// readKeyValues skips it.
		for (int i = 0; i < haystack.length; i++)
			if (haystack[i].equals(needle))
				return i;

		return -1;
	}

	/** Constructs the file name for the n'th profile. */
	private File profileFile(int profileIndex) {
		// File names are numbered from 1.
		String fileName = "keyprofile-" + (profileIndex + 1) + ".xml";
		// Index 0 maps to keyprofile-1.xml and index 8 to keyprofile-9.xml.
		return new File(AppDirectories.getConfigDir(), fileName);
	}

	/** Reads the profile name from the file of given key profile. */
	private static String readProfileName(File profileFile) {
		String name;
		BufferedInputStream bis = null;

		// The inner finally closes the stream; the outer catch turns any failure (missing file,
		// parse error, close error) into null, which getProfileName shows as the numbered default.
		try {
			try {
				bis = new BufferedInputStream(new FileInputStream(profileFile));
				XmlPullParser xp = Xml.newPullParser();
				xp.setInput(bis, "UTF-8");

				int tag = xp.getEventType();
				do {
					switch (tag) {
						// Only the first start tag is examined: if the root isn't key-profile the
						// file counts as unnamed, and a missing name attribute also yields null.
						case XmlPullParser.START_TAG:
							if (!xp.getName().equals("key-profile"))
								return null;

							name = xp.getAttributeValue(null, "name");
							return name;
						case XmlPullParser.END_DOCUMENT:
							return null;
					}
					tag = xp.next();
				} while (true);
			} finally {
				if (bis != null)
					bis.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens a dialog for entering a name to the profile. This activity catches
	 * the result and does the actual saving.
	 */
	private void showRenameDialog(int profileIndex, boolean saveAfterRename) {
		// Static so that RenameDialogClickListener and onPrepareDialog can read the target after
		// showDialog returns.
		selectedIndex = profileIndex;
		pendingSave = saveAfterRename;
		showDialog(DIALOG_RENAME_PROFILE);
	}

	/**
	 * Writes given key values to the specified file.
	 */
	private static boolean writeProfile(File profileFile, String name,
			int[] keyValues) {
		boolean result;
		BufferedOutputStream bos = null;

		try {
			try {
				// FileOutputStream replaces any existing content of the profile file.
				bos = new BufferedOutputStream(new FileOutputStream(profileFile));
				XmlSerializer xs = Xml.newSerializer();
				try {
					xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				} catch (IllegalStateException e) {
				}
				xs.setOutput(bos, "UTF-8");
				xs.startDocument(null, null);

				xs.startTag(null, "key-profile");
				// An unnamed profile is written without a name attribute, so readProfileName later
				// returns null for it.
				if (name != null)
					xs.attribute(null, "name", name);
				String[] keyNames = KeyMappingSettings.keyNames;
				// Writes one key element per entry of keyNames, with text from the same index of
				// keyValues, so keyValues must be at least as long as keyNames.
				for (int i = 0; i < keyNames.length; i++) {
					xs.startTag(null, "key");
					xs.attribute(null, "name", keyNames[i]);
					xs.text(Integer.toString(keyValues[i]));
					xs.endTag(null, "key");
				}
				xs.endTag(null, "key-profile");

				xs.endDocument();
				// True only when the whole document was written and no exception was thrown up to
				// and including the close in finally.
				result = true;
			} finally {
				if (bos != null)
					bos.close();
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/** Returns the displayed name of n'th profile. */
	private String getProfileName(int profileIndex) {
		String profileName = profileNames[profileIndex];
		if (profileName != null)
			return profileName;

		// The number is 1-based, so index 2 is formatted with 3.
		return getString(R.string.profile_nth, profileIndex + 1);
	}

	/** Reads key values from given key profile file. */
	private static int[] readKeyValues(File profileFile) {
		int[] values;
		BufferedInputStream bis = null;

		try {
			try {
				bis = new BufferedInputStream(new FileInputStream(profileFile));
				XmlPullParser xp = Xml.newPullParser();
				xp.setInput(bis, "UTF-8");

				String[] keyNames = KeyMappingSettings.keyNames;
				// Keys are matched by name, not position; slots whose key is absent, unknown or
				// non-numeric stay 0.
				values = new int[keyNames.length];
				int tag = xp.getEventType();
				do {
					switch (tag) {
						case XmlPullParser.START_TAG:
							// Other tags, including the key-profile root, just advance to the next
							// event.
							if (!xp.getName().equals("key"))
								break;

							int keyIndex = indexOf(keyNames, xp.getAttributeValue(null, "name"));
							if (keyIndex >= 0) {
								try {
									// nextText reads the element's text and moves the parser to
									// its end tag.
									values[keyIndex] = Integer.valueOf(xp.nextText());
								} catch (NumberFormatException e) { // ignore
								}
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							// Reaching the end returns the array even if no key element was found,
							// giving all zeros.
							return values;
					}
					tag = xp.next();
				} while (true);
			} finally {
				if (bis != null)
					bis.close();
			}
		} catch (Exception e) {
			// Any read or parse failure yields null, so loadProfile does nothing and
			// rewriteProfile reports false.
			return null;
		}
	}

	/** Synchronizes the listed profile names with the actual files. */
	final void refreshList() {
		// Builds the rows from the cached profileNames without rereading files, so callers update
		// that array first.
		String[] items = new String[profileNames.length];
		for (int i = 0; i < profileNames.length; i++)
			items[i] = getProfileName(i);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));
	}

	/** Loads given profile. */
	private void loadProfile(int profileIndex) {
		int[] values = readKeyValues(profileFile(profileIndex));
		// On failure the activity stays open with no message.
		if (values != null) {
			Intent data = new Intent();
			data.putExtra("key-values", values);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** Saves given profile. */
	final void saveProfile(int profileIndex) {
		File profileFile = profileFile(profileIndex);
		// A null name in profileNames writes the file without a name attribute.
		boolean saved = writeProfile(profileFile, profileNames[profileIndex], keyValues);
		if (saved) {
			String message = getString(R.string.profile_saved_to, getProfileName(profileIndex));
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// Save mode returns RESULT_OK with no data intent.
			setResult(RESULT_OK);
			finish();
		}
	}

	/** Rewrites given profile with its updated name. */
	final boolean rewriteProfile(int profileIndex) {
		File profileFile = profileFile(profileIndex);
		// Reads the stored values first so renaming keeps the file's keys; the new name is already
		// in profileNames, set by the dialog listener.
		int[] values = readKeyValues(profileFile);
		if (values == null)
			return false;

		return writeProfile(profileFile, profileNames[profileIndex], values);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo amInfo =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;

		switch (item.getItemId()) {
			case MENU_RENAME_PROFILE:
				// Rename only; the file is rewritten with the new name, not overwritten with new
				// keys.
				showRenameDialog(amInfo.position, false);
				break;
			case MENU_DELETE_PROFILE:
				// The cached name is cleared only if the file was actually deleted, keeping the
				// list in step with the files.
				if (profileFile(amInfo.position).delete()) {
					profileNames[amInfo.position] = null;
					refreshList();
				}
				break;
			default:
				result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		Intent intent = getIntent();
		// ProfileEditClickListener supplies this extra; ProfileSelectClickListener starts the
		// activity without it.
		keyValues = intent.getIntArrayExtra("key-values");
		if (keyValues == null)
			setTitle(R.string.load_profile);
		else
			setTitle(R.string.save_profile);
		// Long-pressing a row then calls onCreateContextMenu on this activity.
		getListView().setOnCreateContextMenuListener(this);

		// Get information for displayed profiles.
		for (int i = 0; i < profileNames.length; i++)
			profileNames[i] = readProfileName(profileFile(i));

		refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo amInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header always shows the slot number, even for a named profile.
		menu.setHeaderTitle(getString(R.string.profile_nth, amInfo.position + 1));

		// Only existing profiles can be renamed or deleted.
		if (profileFile(amInfo.position).exists()) {
			menu.add(0, MENU_RENAME_PROFILE, 0, R.string.rename_profile);
			menu.add(0, MENU_DELETE_PROFILE, 0, R.string.delete_profile);
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;

		switch (dialogId) {
			case DIALOG_RENAME_PROFILE:
				// A managed dialog is created once per ID and reused; onPrepareDialog refreshes
				// its text before each showing.
				DialogInterface.OnClickListener listener = new RenameDialogClickListener(this);

				LayoutInflater inflater = getLayoutInflater();
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.rename_profile)
						.setView(inflater.inflate(R.layout.rename_profile, null))
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, null)
						.create();
				break;

			default:
				dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Load mode; in save mode an unnamed slot asks for a name first with pendingSave set,
		// while a named slot is overwritten directly.
		if (keyValues == null) {
			loadProfile(position);
		} else if (profileNames[position] == null) {
			showRenameDialog(position, true);
		} else {
			saveProfile(position);
		}
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		switch (dialogId) {
			case DIALOG_RENAME_PROFILE:
				TextView text = (TextView) dialog.findViewById(R.id.name);
				// Prefills the field with the name of the profile chosen in showRenameDialog,
				// since the reused dialog would otherwise keep old text.
				text.setText(profileNames[selectedIndex]);
				break;
		}
	}
}
