package com.garteza.n64;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the list of cheats for the current ROM in a background thread.
 */
class CheatLoadTask extends AsyncTask<Object, Object, Object>
{
	final CheatsActivity activity;
	private TextView titleView;

	public CheatLoadTask(CheatsActivity activity)
	{
		this.activity = activity;
		// Looked up in the constructor, so the task must be created after the activity's content
		// view is set.
		titleView = (TextView)(activity.findViewById(android.R.id.empty));
	} // CheatLoadTask

	/**
	 * Reads the cheat file and collects the cheats that match the current ROM.
	 */
	protected Void loadCheats(Void... nothing)
	{
		InputStream stream = null;

		try
		{
			try
			{
				// The cheat file ships in the app's assets and is filtered by the ROM's CRC and
				// country.
				stream = activity.getAssets().open("mupencheat.txt");

				// Try to load cheats matching the current ROM's CRC.
				activity.cheats = CheatsActivity.parseCheatFile(stream,
					activity.emulator.getRomCrc(), activity.emulator.getRomCountry());
			}
			finally
			{
				if (stream != null)
					stream.close();
			}
		}
		catch (IOException e)
		{
			// A read failure is only logged. Loading goes on with whatever was assigned, possibly
			// nothing.
			e.printStackTrace();
		}

		// Create an empty list if the list of matching cheats is null.
		if (activity.cheats == null)
			activity.cheats = new ArrayList<Cheat>(1);

		// Load the cheats for the current ROM.
		activity.loadCheats();
		return null;
	} // loadCheats

	protected void onCheatsLoaded(Void nothing)
	{
		// The same empty view shows "loading" first and "no cheats" afterwards. ListActivity shows
		// it only while the list is empty.
		titleView.setText(R.string.no_cheats);

		if (!activity.cheats.isEmpty())
			activity.findViewById(R.id.tip).setVisibility(View.VISIBLE);

		activity.adapter = new CheatListAdapter(activity);
		activity.setListAdapter(activity.adapter);

		// Restore the check marks of the active simple cheats.
		ListView lv = activity.getListView();
		int count = activity.cheats.size();

		// Check marks are restored after the adapter is set, since setItemChecked applies to the
		// current adapter's rows.
		for (int i = 0; i < count; i++)
		{
			Cheat cheat = activity.cheats.get(i);

			// Only simple cheats are shown with a check mark.
			if (cheat.codeIndex < 0 && cheat.selectedOption == 0)
				lv.setItemChecked(i, true);
		}
	} // onCheatsLoaded

	@Override
	protected Object doInBackground(Object... nothing)
	{
		// doInBackground runs on a worker thread and onPostExecute on the UI thread. The typed
		// helpers do the real work.
		return loadCheats();
	} // doInBackground

	@Override
	protected void onPostExecute(Object nothing)
	{
		onCheatsLoaded((Void)nothing);
	} // onPostExecute

	@Override
	protected void onPreExecute()
	{
		titleView.setText(R.string.loading_cheats);
	} // onPreExecute
} // CheatLoadTask
