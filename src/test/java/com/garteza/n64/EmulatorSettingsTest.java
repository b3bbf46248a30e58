/*
 * Robolectric tests of EmulatorSettings. Controller entries open per-controller screens, and the
 * Bluetooth entries first check for BluezIME. Seek bar dialogs clamp stored values and commit only
 * on OK. Changed settings reach the core when a game screen starts, and the help entry opens its
 * page. Helpers click rows in the preference list and read or close the dialog shown most
 * recently.
 */
package com.garteza.n64;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garteza.n64.input.KeyMappingSettings;
import com.garteza.n64.input.bluez.BluezSettings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmulatorSettingsTest {
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static EmulatorSettings start() {
		return Robolectric.buildActivity(EmulatorSettings.class).setup().get();
	}

	private static void click(EmulatorSettings settings, Preference pref) {
		// The row is matched by identity with the Preference object. Idling the main looper
		// afterwards lets posted work, such as showing a dialog, run before the caller checks.
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == pref)
				settings.getListView().performItemClick(null, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog open(EmulatorSettings settings, String key) {
		click(settings, settings.findPreference(key));
		return ShadowDialog.getLatestDialog();
	}

	private static String shown(Dialog dialog) {
		// Seek bar dialogs show their current value in the R.id.value text view.
		return ((TextView)dialog.findViewById(R.id.value)).getText().toString();
	}

	private static void close(Dialog dialog, int button) {
		((AlertDialog)dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void checkControllerEntries(EmulatorSettings settings, String group, Class<?> screen) {
		PreferenceGroup entries = (PreferenceGroup)settings.findPreference(group);
		// Each group holds exactly four entries. Entry i must start its screen with controller-no
		// set to i, so the numbering runs from 0 to 3.
		assertEquals(4, entries.getPreferenceCount());
		for (int i = 0; i < 4; i++) {
			click(settings, entries.getPreference(i));
			Intent started = shadowOf(settings).getNextStartedActivity();
			assertEquals(screen.getName(), started.getComponent().getClassName());
			assertEquals(i, started.getIntExtra("controller-no", -1));
		}
	}

	@Test
	public void keyboardControllerEntryOpensKeyMappingForThatController() {
		checkControllerEntries(start(), "keyboardControllers", KeyMappingSettings.class);
	}

	@Test
	public void bluetoothControllerEntryOpensBluezSettingsOnlyWithBluezIme() {
		EmulatorSettings settings = start();
		PreferenceGroup entries = (PreferenceGroup)settings.findPreference("bluetoothControllers");
		// Without BluezIME no screen starts, and the unavailable message is shown instead. After
		// the app is installed, the same screen, without a restart, opens BluezSettings.
		click(settings, entries.getPreference(0));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.bluez_unavailable),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TestGame.installBluezIme();
		checkControllerEntries(settings, "bluetoothControllers", BluezSettings.class);
	}

	@Test
	public void seekBarKeepsValueInRangeStoresOnOkAndKeepsOldOnCancel() {
		// Out-of-range stored values are clamped when shown: speed 300 becomes 200 and frame
		// skipping -5 becomes 1. The speed bar shows progress plus 50, so 150 shows 200 and 10
		// shows 60.
		prefs().edit().putInt("speed", 300).putInt("frameSkipping", -5).commit();
		EmulatorSettings settings = start();
		assertEquals("1", shown(open(settings, "frameSkipping")));

		Dialog dialog = open(settings, "speed");
		SeekBar bar = (SeekBar)dialog.findViewById(R.id.seekbar);
		assertEquals("200", shown(dialog));
		assertEquals(150, bar.getMax());
		assertEquals(150, bar.getProgress());
		bar.setProgress(10);
		assertEquals("60", shown(dialog));
		// OK stores the shown value. Cancel after moving the bar to 100 keeps the stored 60, and
		// reopening still shows 60.
		close(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(60, prefs().getInt("speed", 0));

		dialog = open(settings, "speed");
		((SeekBar)dialog.findViewById(R.id.seekbar)).setProgress(100);
		close(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(60, prefs().getInt("speed", 0));
		assertEquals("60", shown(open(settings, "speed")));
	}

	@Test
	public void changedSettingsReachEmulatorWhenGameScreenResumes() throws Exception {
		EmulatorSettings settings = start();
		// Each click flips one checkbox from its default. That yields sound 0, frameskip 1,
		// stretch 1, textures 1, fog 0 and controller 1 enabled. The untouched speed and frame
		// count keep 100 and 2.
		for (String key : new String[] { "enableSound", "enableFrameSkipping", "stretchVideo",
				"externalTextures", "enableFog", "enableRumble", "enableController_2" })
			click(settings, settings.findPreference(key));
		// The volume bar has no offset: progress 30 stores and reaches the core as volume 30.
		Dialog dialog = open(settings, "soundVolume");
		((SeekBar)dialog.findViewById(R.id.seekbar)).setProgress(30);
		close(dialog, DialogInterface.BUTTON_POSITIVE);

		TestGame.start(TestGame.rom("TEST ROM", 0, 0x45));
		List<String> lines = TestGame.state();
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("name TEST ROM", "paused 0",
			"sound 0", "volume 30", "frameskip 1", "frameskip_value 2", "speed 100", "stretch 1",
			"textures 1", "fog 0", "controller 1 1 0 0")));
	}

	@Test
	public void helpEntryOpensHelpPageWhoseTitleBecomesScreenTitle() throws Exception {
		EmulatorSettings settings = start();
		click(settings, settings.findPreference("help"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		// The help page is loaded from the app's assets through the intent's data URL.
		assertEquals("file:///android_asset/help.html", intent.getDataString());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView page = (WebView)((ViewGroup)help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getDataString(), shadowOf(page).getLastLoadedUrl());
		String html = new String(help.getAssets().open("help.html").readAllBytes(), StandardCharsets.UTF_8);
		// The title is cut out of the page's title tags. The (?s) flag lets .* span line breaks.
		String title = html.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
		// The WebChromeClient's title callback is invoked by hand with that title, and the
		// screen's title must follow it.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
		assertEquals("Help", help.getTitle());
	}
}
