package com.garteza.n64;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

/**
 * Displays a list of save states that can be loaded or created.
 */
public class StateSlotsActivity extends ListActivity
{
	private SaveSlotAdapter	adapter;
	LayoutInflater inflater;
	private boolean saveMode;

	/**
	 * Returns the display name of a numbered save slot.
	 *
	 * @param slotNum The slot number.
	 * @return The display name of a numbered save slot.
	 */
	final String getSlotName(int slotNum)
	{
		// Slot 0 is the quick slot. Every other slot is shown by its number.
		return (slotNum == 0) ? getString(R.string.slot_quick) : getString(R.string.slot_nth, slotNum);
	} // getSlotName

	/**
	 * Returns the screenshot file that is associated with the given save file.
	 *
	 * @param saveFile The save file associated with the screenshot.
	 * @return The screenshot file that is associated with the given save file.
	 */
	static File getScreenshotFile(File saveFile)
	{
		// The screenshot sits beside its save file with ".png" appended, e.g. "game.sav" gives
		// "game.sav.png".
		return new File(saveFile.getAbsolutePath() + ".png");
	} // getScreenshotFile

	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean processed = true;

		switch (item.getItemId())
		{
			// Menu.FIRST is the delete item added in onCreateContextMenu.
			case Menu.FIRST:
				adapter.deleteSlot(menuInfo.position);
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
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		// Process arguments passed to the Activity.
		Intent intent = getIntent();
		// Without the extra, the list opens in load mode.
		saveMode = intent.getBooleanExtra("saveMode", false);

		setTitle(saveMode ? R.string.save_state_title : R.string.load_state_title);
		getListView().setOnCreateContextMenuListener(this);

		// Create a list adapter to maintain slot selections.
		adapter = new SaveSlotAdapter(this, intent.getData().getPath());
		setListAdapter(adapter);
	} // onCreate

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Prepare a context menu for the list items.
		menu.setHeaderTitle(getSlotName(adapterInfo.position));

		// Display a delete menu item if the slot has a save state.
		if (((File)getListView().getItemAtPosition(adapterInfo.position)).exists())
			menu.add(0, Menu.FIRST, 0, R.string.delete);
	} // onCreateContextMenu

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File saveFile = (File)l.getItemAtPosition(position);

		// A save state can only be loaded into an existing slot.
		if (saveMode || saveFile.exists())
		{
			// Return the save state as the Activity's result.
			Intent resultIntent = new Intent();
			// The caller gets the chosen file as the result URI. Clicking an empty slot in load
			// mode sets no result and keeps the list open.
			resultIntent.setData(Uri.fromFile(saveFile));
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	} // onListItemClick
} // StateSlotsActivity
