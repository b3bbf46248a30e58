/*
 * Exercises the key mapping screen, the key profile screen and the path from enabled controllers
 * to a running game. Helpers click preferences, pick profile slots, open a slot's context menu and
 * type names into the newest dialog, idling the main looper after each so dialogs and results
 * settle before the next step. Bindings are checked in default shared preferences and in
 * preference summaries, and profiles pass between screens by feeding the profile screen's result
 * back into the mapping screen with receiveResult.
 */
package com.garteza.n64.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garteza.n64.AppDirectories;
import com.garteza.n64.EmulatorActivity;
import com.garteza.n64.EmulatorSettings;
import com.garteza.n64.R;
import com.garteza.n64.TestGame;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyMappingTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Finds the preference's list position by identity in the root adapter and clicks there; a
	 * preference not on the screen is never clicked, though the looper still idles.
	 */
	public static void click(PreferenceActivity a, Preference p) {
		ListAdapter ad = a.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == p)
				a.getListView().performItemClick(null, i, 0);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The "controller-no" extra counts from 0: index 0 edits unprefixed km_ keys and index 1 edits
	 * kb2_ keys.
	 */
	static KeyMappingSettings mapping(int controller) {
		return Robolectric.buildActivity(KeyMappingSettings.class,
				new Intent().putExtra("controller-no", controller)).setup().get();
	}

	static KeyProfilesActivity profiles(Intent intent) {
		return Robolectric.buildActivity(KeyProfilesActivity.class, intent).setup().get();
	}

	static void pick(KeyProfilesActivity a, int slot) {
		a.getListView().performItemClick(null, slot, 0);
		idle();
	}

	/**
	 * Sets the name field of the newest dialog and confirms it.
	 */
	static void rename(String name) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.name)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void keyPressedInDialogIsStoredForSecondControllerAndShownByName() {
		KeyMappingSettings a = mapping(1);
		bind(a, "kb2_km_A", KeyEvent.KEYCODE_X);
		assertEquals(KeyEvent.KEYCODE_X, prefs.getInt("kb2_km_A", -1));
		// The summary shows the key's name, and the first controller's km_A is left unset.
		assertEquals("X", a.findPreference("kb2_km_A").getSummary());
		assertFalse(prefs.contains("km_A"));
	}

	@Test
	public void homePowerMenuRefusedAndClearStoresZero() {
		KeyMappingSettings a = mapping(0);
		Preference p = a.findPreference("km_A");
		assertEquals("Button A", p.getSummary());
		click(a, p);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Home, Power and Menu are refused: the dialog stays open and the binding keeps its
		// summary.
		for (int key : new int[] { KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_MENU })
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		idle();
		assertTrue(d.isShowing());
		assertEquals("Button A", p.getSummary());
		// Confirming without a key stores 0, shown as "None".
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, prefs.getInt("km_A", -1));
		assertEquals("None", p.getSummary());
	}

	@Test
	public void profileSavedUnderAskedNameLoadsBackIntoMapping() {
		prefs.edit().putInt("km_B", KeyEvent.KEYCODE_Q).commit();
		KeyMappingSettings a = mapping(0);
		// Preference 1 opens the profile screen for saving; preference 0, below, opens it for
		// loading.
		click(a, a.getPreferenceScreen().getPreference(1));
		KeyProfilesActivity save = profiles(shadowOf(a).getNextStartedActivity());
		pick(save, 4);
		rename("Mine");
		assertEquals("Saved to Mine", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		prefs.edit().clear().commit();
		a = mapping(0);
		click(a, a.getPreferenceScreen().getPreference(0));
		Intent request = shadowOf(a).getNextStartedActivity();
		KeyProfilesActivity load = profiles(request);
		// Slot 4 still shows the name given at save time after the stored bindings were cleared.
		assertEquals("Mine", load.getListAdapter().getItem(4));
		pick(load, 4);
		// Feeding the load screen's result back writes the profile's keys into preferences and
		// summaries.
		shadowOf(a).receiveResult(request, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());
		assertEquals("Q", a.findPreference("km_B").getSummary());
		assertEquals(KeyEvent.KEYCODE_Q, prefs.getInt("km_B", -1));
	}

	/**
	 * Opens the slot's context menu and clicks the given entry: 0 renames, 1 deletes.
	 */
	static void menu(KeyProfilesActivity a, int slot, int item) {
		ListView list = a.getListView();
		list.showContextMenuForChild(list.getChildAt(slot));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
		idle();
	}

	@Test
	public void profileRenamedBlankShowsNumberThenDeleted() {
		// A "key-values" extra of 23 ints opens the screen for saving; picking slot 2 asks for a
		// name.
		pick(profiles(new Intent().putExtra("key-values", new int[23])), 2);
		rename("P");
		KeyProfilesActivity a = profiles(new Intent());
		assertEquals("P", a.getListAdapter().getItem(2));
		menu(a, 2, 0);
		rename(" ");
		// A blank name shows "Profile 3", slot index 2 plus one, while keyprofile-3.xml stays, and
		// a new screen shows the same label.
		assertEquals("Profile 3", a.getListAdapter().getItem(2));
		File f = new File(AppDirectories.getConfigDir(), "keyprofile-3.xml");
		assertTrue(f.exists());
		assertEquals("Profile 3", profiles(new Intent()).getListAdapter().getItem(2));
		menu(a, 2, 1);
		assertFalse(f.exists());
	}

	static void bind(KeyMappingSettings a, String key, int code) {
		click(a, a.findPreference(key));
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	@Test
	public void secondControllerTakesNoDefaultKeysThatItsScreenShowsAsNone() throws Exception {
		// Each click toggles that controller's enable checkbox.
		EmulatorSettings settings = Robolectric.buildActivity(EmulatorSettings.class).setup().get();
		click(settings, settings.findPreference("enableController_1"));
		click(settings, settings.findPreference("enableController_2"));
		bind(mapping(0), "km_dpad_left", KeyEvent.KEYCODE_Q);
		KeyMappingSettings second = mapping(1);
		// The second controller takes no default keys, so its dpad left shows "None".
		assertEquals("None", second.findPreference("kb2_km_dpad_left").getSummary());
		bind(second, "kb2_km_A", KeyEvent.KEYCODE_X);

		// Each test names its own ROM since the base folder is kept for the whole run.
		EmulatorActivity game = TestGame.start(TestGame.rom("SECOND", 1, 0x45)).get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// After DPAD_LEFT, whose first-controller binding moved to Q, the saved state keeps the
		// line ending in 0; after X, the second controller's A, it ends in 128.
		assertTrue(TestGame.state().contains("controller 1 1 1 0"));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		assertTrue(TestGame.state().contains("controller 1 1 1 128"));
	}
}
