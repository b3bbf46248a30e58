package com.garteza.n64;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the subfolders of a folder, a row that goes up to its parent, and the files that pass the
 * filters, and lets the user walk the folders and pick a file.
 */
public abstract class FileChooser extends ListActivity
{
	/**
	 * The File of each row, parallel to the names in adapter.
	 */
	private final ArrayList<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	protected abstract void onFileSelected(Uri uri);

	/**
	 * Returns the name endings, such as ".z64", of the files to list.
	 */
	protected abstract String[] getFileFilters();

	/**
	 * Returns the path of the file picked last, or null.
	 */
	protected abstract String getLastGamePath();

	/**
	 * Returns the File shown in the given row.
	 */
	protected File getFileAt(int position)
	{
		return files.get(position);
	} // getFileAt

	/**
	 * Takes the given row out of the list.
	 */
	protected void removeItem(int position)
	{
		files.remove(position);
		adapter.remove(adapter.getItem(position));
	} // removeItem

	private boolean isListed(File file)
	{
		String name = file.getName().toLowerCase();

		for (String filter : getFileFilters())
		{
			if (name.endsWith(filter.toLowerCase()))
				return true;
		}

		return false;
	} // isListed

	/**
	 * Fills the list with the content of the given folder.
	 */
	private void listFolder(File dir)
	{
		File[] content = dir.listFiles();
		if (content == null)
			content = new File[0];
		Arrays.sort(content);

		files.clear();
		adapter.clear();

		File parent = dir.getParentFile();
		if (parent != null)
		{
			files.add(parent);
			adapter.add("..");
		}

		for (File file : content)
		{
			if (file.isDirectory())
			{
				files.add(file);
				adapter.add(file.getName() + "/");
			}
		}

		for (File file : content)
		{
			if (file.isFile() && isListed(file))
			{
				files.add(file);
				adapter.add(file.getName());
			}
		}
	} // listFolder

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(adapter);

		// Start in the folder of the last game, or at the root of the external storage.
		String lastGamePath = getLastGamePath();
		File lastGame = (lastGamePath != null) ? new File(lastGamePath) : null;

		if (lastGame != null && lastGame.isFile())
			listFolder(lastGame.getParentFile());
		else
			listFolder(Environment.getExternalStorageDirectory());
	} // onCreate

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File file = files.get(position);

		if (file.isDirectory())
			listFolder(file);
		else
			onFileSelected(Uri.fromFile(file));
	} // onListItemClick
} // FileChooser
