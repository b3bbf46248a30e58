/*
 * Drives the ROM browser screen through Robolectric against files made on the emulated external
 * storage. Each test creates files with file(), starts the screen with start() under a chosen
 * intent action, then reads rows() and acts with click() or longPress() by row text, so positions
 * are looked up again after every change of folder. Results are read back from the started intent,
 * the activity's result, shared preferences and the newest dialog.
 */
package com.garteza.n64;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Creates an empty file under external storage, making missing parent folders first, so a path
	 * such as "a/x.v64" also gives the root a folder row "a/".
	 */
	private static File file(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	private static MainActivity start(String action) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
	}

	private static List<String> rows(MainActivity activity) {
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String)adapter.getItem(i));
		return rows;
	}

	/**
	 * Clicks at the list position found from the row text; a row that is not listed gives position
	 * -1.
	 */
	private static void click(MainActivity activity, String row) {
		int position = rows(activity).indexOf(row);
		activity.getListView().performItemClick(null, position, position);
	}

	/**
	 * Long-presses the child view at the row's index, which counts on every row being laid out as
	 * a child. Idling the main looper lets a context menu show before the newest dialog is read.
	 */
	private static AlertDialog longPress(MainActivity activity, String row) {
		activity.getListView().getChildAt(rows(activity).indexOf(row)).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This is the newest dialog of the whole test, so null only means none has been shown yet
		// in it.
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	@Test
	public void openingRomKeepsItsPathListsItsFolderNextTimeAndStartsTheGame() throws Exception {
		File rom = file("roms/game.z64");
		MainActivity activity = start(Intent.ACTION_MAIN);
		// Folder rows end in "/"; entering one lists its ROMs under a leading ".." row.
		click(activity, "roms/");
		click(activity, "game.z64");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(rom), started.getData());
		assertEquals(EmulatorActivity.class.getName(), started.getComponent().getClassName());
		// The opened ROM's path is kept under "lastGame" in the "MainActivity" preferences, and a
		// fresh launch then lists that ROM's folder instead of the root.
		assertEquals(rom.getPath(), activity.getSharedPreferences("MainActivity", 0).getString("lastGame", null));
		assertEquals(Arrays.asList("..", "game.z64"), rows(start(Intent.ACTION_MAIN)));
	}

	@Test
	public void walksIntoSubfolderAndBackListingOnlyRomImages() throws Exception {
		file("c.z64");
		file("b.n64");
		file("notes.txt");
		file("a/x.v64");
		file("a/x.zip");
		MainActivity activity = start(Intent.ACTION_MAIN);
		// Only .z64, .n64 and .v64 files are expected, in name order with folder rows among them;
		// notes.txt and a/x.zip are left out.
		List<String> root = Arrays.asList("..", "a/", "b.n64", "c.z64");
		assertEquals(root, rows(activity));
		click(activity, "a/");
		assertEquals(Arrays.asList("..", "x.v64"), rows(activity));
		click(activity, "..");
		assertEquals(root, rows(activity));
	}

	@Test
	public void deleteFromContextMenuRemovesRomAndRowButFolderHasNoMenu() throws Exception {
		File rom = file("game.z64");
		file("a/x.z64");
		MainActivity activity = start(Intent.ACTION_MAIN);
		// A folder row gives no dialog.
		assertNull(longPress(activity, "a/"));

		// Item 0 of a ROM's context menu deletes the file and drops its row while staying in the
		// same folder.
		shadowOf(longPress(activity, "game.z64")).clickOnItem(0);
		assertFalse(rom.exists());
		assertEquals(Arrays.asList("..", "a/"), rows(activity));
	}

	@Test
	public void shortcutModeNamesPickedRomAndReturnsItsShortcutWithoutOptionsMenu() throws Exception {
		File rom = file("Super Game.v64");
		MainActivity activity = start(Intent.ACTION_CREATE_SHORTCUT);
		// In shortcut mode picking a ROM starts nothing and asks for a name instead, prefilled
		// with the file name minus its extension.
		click(activity, "Super Game.v64");
		assertNull(shadowOf(activity).getNextStartedActivity());

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Super Game", ((EditText)dialog.findViewById(R.id.name)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming finishes the screen with RESULT_OK and a result holding the view intent for
		// the ROM, the typed name and the app icon as a resource.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		Intent game = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Uri.fromFile(rom), game.getData());
		assertEquals(Intent.ACTION_VIEW, game.getAction());
		assertEquals("Super Game", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getResources().getResourceName(R.drawable.icon), icon.resourceName);
		assertTrue(activity.isFinishing());
		// The options menu stays empty in shortcut mode.
		assertEquals(0, shadowOf(activity).getOptionsMenu().size());
	}

	@Test
	public void settingsMenuItemOpensSettings() {
		MainActivity activity = start(Intent.ACTION_MAIN);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		assertEquals(EmulatorSettings.class.getName(),
			shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
