/*
 * Robolectric tests of the game menu and of cheat file parsing. Save and load go through
 * StateSlotsActivity, whose result is handed back to the game by hand. Slot rows show a date and a
 * screenshot, and a slot can be deleted. The cheats screen lists, turns on, sets options for and
 * restores the cheats of a ROM found by its crc. Reset, the GS button and the settings item are
 * checked too. The last tests call CheatsActivity.parseCheatFile on small inline files.
 */
package com.garteza.n64;

import static com.garteza.n64.TestGame.rom;
import static com.garteza.n64.TestGame.start;
import static com.garteza.n64.TestGame.state;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest
{
	/**
	 * Set by play so the click helpers act on the current game.
	 */
	private EmulatorActivity game;

	private EmulatorActivity play(String name, int crc2) throws IOException
	{
		return game = start(rom(name, crc2, 0x45)).get();
	}

	private void click(int menuItem)
	{
		// performIdentifierAction reaches onOptionsItemSelected just as a real menu pick would.
		shadowOf(game).getOptionsMenu().performIdentifierAction(menuItem, 0);
	}

	private StateSlotsActivity slots(int menuItem)
	{
		click(menuItem);
		// The started intent is only peeked here, so pick can still take it as the pending
		// request.
		return Robolectric.buildActivity(StateSlotsActivity.class,
			shadowOf(game).peekNextStartedActivityForResult().intent).setup().get();
	}

	private File pick(int menuItem, int slot)
	{
		StateSlotsActivity list = slots(menuItem);
		list.getListView().performItemClick(null, slot, slot);
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		Intent result = shadowOf(list).getResultIntent();
		// receiveResult calls the game's onActivityResult with the slot screen's result code and
		// intent, as the system would.
		shadowOf(game).receiveResult(request.intent, shadowOf(list).getResultCode(), result);
		return new File(result.getData().getPath());
	}

	private ActivityController<CheatsActivity> cheats()
	{
		// Any AsyncTask the cheats screen starts runs at once on this thread, so its list is
		// filled when setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(R.id.menu_cheats);
		return Robolectric.buildActivity(CheatsActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private static void click(ListView list, int row)
	{
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static ArrayList<Cheat> parse(String file, long crc, int country) throws IOException
	{
		// Returns null when the file has no section for this crc and country, and a list
		// otherwise.
		return CheatsActivity.parseCheatFile(new ByteArrayInputStream(file.getBytes()), crc, country);
	}

	@Test
	public void savesIntoASlotAndLoadsItBack() throws Exception
	{
		play("SAVELOAD", 1);
		// The GS button is turned on before saving, so the slot file records gsbutton 1. Loading
		// must bring it back after the button is turned off.
		click(R.id.menu_gs_button);
		File slot = pick(R.id.menu_save_state, 1);
		assertEquals("SAVELOAD.st1", slot.getName());
		assertTrue(Files.readAllLines(slot.toPath()).contains("gsbutton 1"));
		click(R.id.menu_gs_button);
		pick(R.id.menu_load_state, 1);
		assertTrue(state().contains("gsbutton 1"));
	}

	@Test
	public void savedSlotShowsItsDateAndScreenshot() throws Exception
	{
		play("SHOWN", 1);
		pick(R.id.menu_save_state, 2);
		View row = slots(R.id.menu_load_state).getListView().getChildAt(2);
		assertTrue(((TextView)row.findViewById(R.id.detail)).getText().toString()
			.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNotNull(((BitmapDrawable)((ImageView)row.findViewById(R.id.screenshot)).getDrawable()).getBitmap());
	}

	@Test
	public void slotIsDeletedFromItsContextMenu() throws Exception
	{
		play("DELETED", 1);
		File slot = pick(R.id.menu_save_state, 3);
		ListView list = slots(R.id.menu_load_state).getListView();
		list.getChildAt(3).performLongClick();
		// Item 0 of the long-press dialog deletes both the state file and its screenshot.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(slot.exists() || StateSlotsActivity.getScreenshotFile(slot).exists());
	}

	@Test
	public void emptySlotCannotBeLoaded() throws Exception
	{
		play("EMPTY", 1);
		StateSlotsActivity list = slots(R.id.menu_load_state);
		// Slot 4 was never saved, so clicking it must leave the list open.
		list.getListView().performItemClick(null, 4, 4);
		assertFalse(list.isFinishing());
	}

	@Test
	public void cheatsOfTheRomAreListed() throws Exception
	{
		// ROMs made with this second crc half get four cheats. With 2, in the no-cheats test, none
		// are listed.
		play("LISTED", 0x54455354);
		ListView list = cheats().get().getListView();
		assertEquals(4, list.getCount());
		// Row 0 is a bare TextView, while row 3 holds title and summary views.
		assertEquals("Infinite Lives", ((TextView)list.getChildAt(0)).getText().toString());
		assertEquals("Level Select", ((TextView)list.getChildAt(3).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void simpleCheatIsTurnedOn() throws Exception
	{
		play("SIMPLE", 0x54455354);
		click(cheats().get().getListView(), 0);
		assertTrue(state().contains("cheat 1 980339EA0 Infinite Lives"));
	}

	@Test
	public void optionPutsItsValueInTheCodeAndClearTurnsItOff() throws Exception
	{
		play("OPTION", 0x54455354);
		ListView list = cheats().get().getListView();
		click(list, 2);
		// Choosing option 2 changes the code sent to the core. Clicking the row again and pressing
		// the positive button takes the cheat off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(state().contains("cheat 1 28107EC40 Player Colour"));
		click(list, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(state().stream().anyMatch(l -> l.endsWith("Player Colour")));
	}

	@Test
	public void choicesAreSavedOnPauseAndRestored() throws Exception
	{
		play("RESTORED", 0x54455354);
		ActivityController<CheatsActivity> screen = cheats();
		ListView list = screen.get().getListView();
		click(list, 0);
		click(list, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Pausing the cheats screen saves the choices. A new cheats screen shows row 0 checked and
		// row 3 summarised by the option picked.
		screen.pause();
		list = cheats().get().getListView();
		assertTrue(list.isItemChecked(0));
		assertEquals("\"Secret\" Room", ((TextView)list.getChildAt(3).findViewById(R.id.summary)).getText().toString());
	}

	@Test
	public void longPressShowsANoteOnlyWhereThereIsOne() throws Exception
	{
		play("NOTES", 0x54455354);
		ListView list = cheats().get().getListView();
		// A row without a note ignores the long press and opens no dialog.
		assertFalse(list.getChildAt(0).performLongClick());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getChildAt(1).performLongClick();
		assertEquals("Hold L to float up, and let go to fall.",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void romTheCheatFileLacksShowsNoCheats() throws Exception
	{
		play("NONE", 2);
		CheatsActivity screen = cheats().get();
		assertEquals(0, screen.getListView().getCount());
		assertEquals("No cheats for this game.", ((TextView)screen.findViewById(android.R.id.empty)).getText());
	}

	@Test
	public void resetClearsTheButtons() throws Exception
	{
		play("RESET", 1);
		// The key state is set straight on the core. Reset must clear it back to 0.
		game.emulator.setKeyStates(0, 16);
		click(R.id.menu_reset);
		assertTrue(state().contains("controller 0 1 1 0"));
	}

	@Test
	public void gsButtonItemTogglesTheGSButton() throws Exception
	{
		play("GSBUTTON", 1);
		click(R.id.menu_gs_button);
		assertTrue(state().contains("gsbutton 1"));
		click(R.id.menu_gs_button);
		assertTrue(state().contains("gsbutton 0"));
	}

	@Test
	public void settingsItemOpensTheSettings() throws Exception
	{
		play("SETTINGS", 1);
		click(R.id.menu_settings);
		assertEquals(EmulatorSettings.class.getName(),
			shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cheatFileKeyIsCrcHalvesAndHexCountryAndTheSectionEndsAtTheNextCrc() throws Exception
	{
		String file = "crc FEDCBA98-00000001-C:4A\ncn A\n80000000 0001\ncrc 0-0-C:0\ncn B\n80000000 0001\n";
		// The key FEDCBA98-00000001 with C:4A matches crc 0xFEDCBA9800000001 and country 0x4A;
		// country 0x4B finds no section. The section stops at the next crc line, so only cheat A
		// is read.
		assertEquals(1, parse(file, 0xFEDCBA9800000001L, 0x4A).size());
		assertNull(parse(file, 0xFEDCBA9800000001L, 0x4B));
	}

	@Test
	public void optionsAreReadWithEscapedQuotes() throws Exception
	{
		// The ???? placeholder marks the code that takes the option value, here code 0, and its
		// value half stays 0. Options keep their inner quotes once the escapes are removed.
		Cheat cheat = parse("crc 00000000-00000001-C:0\ncn A\n80000000 ???? 0001:\"On\",00F0:\"Say \\\"hi\\\"\"\n", 1, 0).get(0);
		assertArrayEquals(new String[] { "On", "Say \"hi\"" }, cheat.options);
		assertArrayEquals(new int[] { 1, 0xF0 }, cheat.optionValues);
		assertEquals(0, cheat.codeIndex);
		assertEquals(0x80000000L, cheat.codes[0]);
	}

	@Test
	public void secondOptionCodeOrBadCodeLineDropsTheCheat() throws Exception
	{
		// Cheat A has a second option code and cheat B a malformed code line, so only C survives.
		ArrayList<Cheat> cheats = parse("crc 00000000-00000001-C:0\n"
			+ "cn A\n80000000 ???? 0001:\"On\"\n80000001 ???? 0001:\"On\"\n"
			+ "cn B\n8000 1\n80000000 0001\ncn C\n80000000 0001\n", 1, 0);
		assertEquals(1, cheats.size());
		assertEquals("C", cheats.get(0).name);
	}

	@Test
	public void commentLinesAreSkipped() throws Exception
	{
		Cheat cheat = parse("# c\ncrc 00000000-00000001-C:0\n// c\ncn A\n  # c\n\n80000000 0001\n", 1, 0).get(0);
		// Comment lines, indented or not, and blank lines are skipped. A code is address ORed with
		// value shifted 32: 0x80000000 | (0x0001 << 32) = 0x180000000.
		assertArrayEquals(new long[] { 0x180000000L }, cheat.codes);
	}
}
